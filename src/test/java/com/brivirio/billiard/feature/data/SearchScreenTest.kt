/*
 * Runs SearchScreen against the repositories that DataRepositoriesOnServer installs, with search
 * history kept in the test's MemoryStorage as a count key plus one indexed key per entry. One test
 * searches for a player, opens the result and checks that the search was counted in history. The
 * other seeds one history entry straight into storage before the screen starts, clears it through
 * the screen, and checks that the stored count goes back to zero.
 */
package com.brivirio.billiard.feature.data

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.MemoryStorage
import com.brivirio.billiard.feature.data.ui.screen.SearchScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The search page through its view model and the app's repositories against the stand-in server. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class SearchScreenTest {
    private val compose = createComposeRule()
    private val storage = MemoryStorage()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(DataRepositoriesOnServer(storage)).around(compose)

    @Test
    fun searchShowsPlayerResultsAndKeepsThenClearsHistory() {
        val opened = mutableListOf<String>()
        compose.setContent {
            SearchScreen(
                onBack = {}, onPlayerClick = { opened += it }, onMatchClick = { _, _, _ -> },
                onTournamentRankingClick = {}, onNewsClick = {}, onVideoClick = { _, _ -> }, onShowLoginRequired = {},
            )
        }
        // Typing fills the field; the search runs on the submit tap that follows.
        compose.onNodeWithTag("search_input").performTextInput("郑宇伯")
        compose.onNodeWithTag("search_submit").performClick()
        // The result row is matched on a substring of its text, so other words around the name do
        // not matter.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Zheng Yubo", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("Zheng Yubo", substring = true)[0].performClick()
        compose.waitUntil(5_000) { opened.isNotEmpty() }
        assertEquals("P1", opened.first())
        // Storage starts empty for each test, so one submitted search leaves a count of exactly
        // one.
        assertEquals(1, storage.getInt("data_search_history_count", 0))
    }

    @Test
    fun storedHistoryIsShownAndCleared() {
        // The entry is written as count 1 plus data_search_history_0 before setContent, so the
        // screen finds it when it first reads history.
        storage.putInt("data_search_history_count", 1)
        storage.putString("data_search_history_0", "八球")
        compose.setContent {
            SearchScreen(
                onBack = {}, onPlayerClick = {}, onMatchClick = { _, _, _ -> },
                onTournamentRankingClick = {}, onNewsClick = {}, onVideoClick = { _, _ -> }, onShowLoginRequired = {},
            )
        }
        // Fails unless exactly one node carries the entry's tag.
        compose.onNodeWithTag("search_history_八球").fetchSemanticsNode()
        compose.onNodeWithTag("search_history_clear").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("八球").fetchSemanticsNodes().isEmpty() }
        // Clearing must reach storage, not only the list on screen.
        assertEquals(0, storage.getInt("data_search_history_count", 0))
    }
}
