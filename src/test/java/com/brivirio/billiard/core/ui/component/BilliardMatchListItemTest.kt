/*
 * Renders BilliardMatchListItem inside BilliardTheme with a Compose test rule. The tests check the
 * text the row shows and which callback each tap reaches: the reservation bell, the row itself, a
 * player name, and the strength score in the player-history variant. A rule chain registers
 * ComponentActivity with the shadow package manager before the compose rule starts its activity.
 * Each test counts callback calls in local variables, so a tap that reached the wrong handler
 * shows up as a wrong count.
 */
package com.brivirio.billiard.core.ui.component

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class BilliardMatchListItemTest {
    /**
     * Not annotated as a rule itself; it runs only inside the chain below, after the activity
     * registration.
     */
    private val compose = createComposeRule()

    /** createComposeRule starts a ComponentActivity, which the app's manifest does not declare. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // The outer rule's before runs ahead of the compose rule, so the activity is registered by
        // the time that rule launches it.
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    /** An upcoming match between 张明 and 李浩, not booked. */
    private fun upcomingItem(id: String) = BilliardMatchListItemUiModel(
        id = id, dateKey = "2026-09-03", dateHeaderLabel = "09/03", time = "19:30", metaText = "全国锦标赛",
        leftName = "张明", leftAvatarUrl = "", leftAvatarLabel = "张", rightName = "李浩", rightAvatarUrl = "",
        rightAvatarLabel = "李", scoreText = "VS", raceFormat = "抢9", status = MatchStatus.Upcoming, reserved = false,
    )

    @Test
    fun upcomingMatchShowsBothPlayersAndTheBellBooksIt() {
        var booked = 0
        var opened = 0
        val item = upcomingItem("m1")
        compose.setContent {
            BilliardTheme { BilliardMatchListItem(item, onClick = { opened++ }, onReservationClick = { booked++ }) }
        }
        compose.onNodeWithText("张明").assertIsDisplayed()
        compose.onNodeWithText("李浩").assertIsDisplayed()
        compose.onNodeWithText("全国锦标赛").assertIsDisplayed()
        // The bell's test tag ends with the item id, so each row's button can be found on its own.
        compose.onNodeWithTag("billiard_match_reservation_m1").performClick()
        // Tapping the meta text counts as a tap on the row; both counters end at one, so the bell
        // tap did not also open the match.
        compose.onNodeWithText("全国锦标赛").performClick()
        assertEquals(1, booked)
        assertEquals(1, opened)
    }

    @Test
    fun tappingAPlayerNameOpensThatPlayerNotTheMatch() {
        var player = ""
        var opened = 0
        val item = upcomingItem("m2")
        compose.setContent {
            BilliardTheme {
                // Only the right player's name is tapped; opened staying at zero shows the name
                // takes the click instead of the row.
                BilliardMatchListItem(item, onClick = { opened++ }, onLeftPlayerClick = { player = "张明" }, onRightPlayerClick = { player = "李浩" })
            }
        }
        compose.onNodeWithText("李浩").performClick()
        assertEquals("李浩", player)
        assertEquals(0, opened)
    }

    @Test
    fun aPlayerHistoryRowShowsThePlayersStrength() {
        // A finished match with a left strength score; the player-history variant is expected to
        // show the score as 92.5.
        val item = BilliardMatchListItemUiModel(
            id = "m3", dateKey = "09/03", dateHeaderLabel = "09/03", time = "19:30", metaText = "全国锦标赛",
            leftName = "张明", leftAvatarUrl = "", leftAvatarLabel = "张", rightName = "李浩", rightAvatarUrl = "",
            rightAvatarLabel = "李", scoreText = "9-5", raceFormat = "抢9", status = MatchStatus.Finished, reserved = false,
            leftStrengthScore = 92.5,
        )
        compose.setContent {
            BilliardTheme { BilliardMatchListItem(item, variant = BilliardMatchListItemVariant.PlayerHistory) }
        }
        compose.onNodeWithText("92.5").assertIsDisplayed()
    }
}
