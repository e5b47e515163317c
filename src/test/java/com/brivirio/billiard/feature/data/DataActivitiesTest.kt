/*
 * Opens the Data pages as real activities under Robolectric through DataNavigator and checks what
 * Compose renders from the StubServer's data. Navigation is followed by hand. A navigator call or
 * a click starts an activity, shadowOf(app) hands back the recorded Intent, and ActivityScenario
 * launches it so the next step runs on that page. awaitUntil polls until text appears or the next
 * start is recorded, because content loads asynchronously.
 */
package com.brivirio.billiard.feature.data

import android.app.Activity
import com.brivirio.billiard.core.data.awaitUntil
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.MemoryStorage
import com.brivirio.billiard.core.data.headers
import com.brivirio.billiard.core.data.repository.RepositoryBindingsFactory
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.feature.data.api.TournamentDataOpenArgs
import com.brivirio.billiard.feature.data.navigation.DataNavigator
import com.brivirio.billiard.feature.data.ui.activity.PlayerProfileAdmissionActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** The Data pages as their links open them (DataNavigator), on the repositories the app installs, against the stand-in server. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class DataActivitiesTest {
    /**
     * An empty compose rule binds to whichever Compose activity ActivityScenario launches, so node
     * queries reach the current page.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val server = StubServer(0).start()
    private val storage = MemoryStorage()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A plain, fully set-up activity serves as the Context that navigator calls start pages from;
     * the test reads those starts back through shadowOf(app).
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Runs for each test instance before any page opens, so activities find this test's
     * repositories through RepositoryProvider.
     */
    init {
        val b = RepositoryBindingsFactory.create(baseUrl = server.baseUrl, enableHttpLog = false, headerConfig = headers(storage), storageService = storage)
        RepositoryProvider.install(b.matchRepository, b.dataRepository, b.mineRepository, storageService = storage)
    }

    @After
    fun stop() = server.stop()


    /**
     * True once any node in the unmerged tree contains the text; an exception while the tree is
     * not ready counts as not shown, so awaitUntil keeps polling.
     */
    private fun shows(text: String) =
        runCatching { compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)

    /**
     * Takes the next recorded activity start, or null when there is none; once taken, an Intent is
     * not returned again.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /** Starts the page [open] asks for, as the system would, and waits until it shows [text]. */
    private fun openAndSee(text: String, open: (Context) -> Unit) {
        open(host)
        // The page runs only until the text shows; use closes the scenario afterwards.
        ActivityScenario.launch<Activity>(started()!!).use { awaitUntil { shows(text) } }
    }

    /** Runs [page] until it starts another page, which is returned. */
    private fun follow(page: Intent, act: () -> Unit): Intent {
        var next: Intent? = null
        // Polls until the page records a start; the scenario is closed before the Intent is
        // returned.
        ActivityScenario.launch<Activity>(page).use { act(); awaitUntil { next = started(); next != null } }
        return next!!
    }

    @Test
    fun dataPagesOpenFromTheirLinksWithTheServersData() {
        // Each page opens from its link and shows text that comes only from the server's seeded
        // data.
        openAndSee("李赫文") { DataNavigator.openOfficialPlayerRanking(it) }
        openAndSee("规程") { DataNavigator.openTournamentData(it, TournamentDataOpenArgs("E1", "S1", false)) }
        // Search, a player found there, the admission page, the player's page, PK, and the rank history from PK.
        DataNavigator.openSearch(host)
        // openSearch records the search page's Intent, which is launched here; searching and
        // tapping the first matching result leads to the admission page.
        val admission = follow(started()!!) {
            compose.onNodeWithTag("search_input").performTextInput("郑宇伯")
            compose.onNodeWithTag("search_submit").performClick()
            awaitUntil { shows("Zheng Yubo") }
            compose.onAllNodesWithText("Zheng Yubo", substring = true)[0].performClick()
        }
        assertEquals(PlayerProfileAdmissionActivity::class.java.name, admission.component?.className)
        // The admission page forwards to the profile on its own, so no action is needed.
        val profile = follow(admission) {}
        val pk = follow(profile) {
            awaitUntil { shows("郑宇伯") }
            // The best rank's caption gets the room its column gives, not the arrow's 6 dp.
            compose.onNodeWithText("中式八球男子组", substring = true, useUnmergedTree = true).assertWidthIsAtLeast(12.dp)
            compose.onAllNodesWithText("PK")[0].performClick()
        }
        // On the PK page, tapping the left side's rank opens the rank history of the left player,
        // P1.
        val history = follow(pk) { awaitUntil { shows("杨帆") }; compose.onNodeWithTag("pk_rank_Left").performClick() }
        assertEquals("P1", history.getStringExtra("extra_player_id"))
        // The history page shows a group caption loaded for P1.
        ActivityScenario.launch<Activity>(history).use { awaitUntil { shows("中式八球男子组") } }
    }
}
