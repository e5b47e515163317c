package com.brivirio.billiard.feature.data

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.MemoryStorage
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.component.BilliardImageGallery
import com.brivirio.billiard.feature.data.ui.screen.ChineseEightBallRankingScreen
import com.brivirio.billiard.feature.data.ui.screen.DataSearchRevealState
import com.brivirio.billiard.feature.data.ui.screen.PlayerPkScreen
import com.brivirio.billiard.feature.data.ui.screen.TournamentDataScreen
import com.brivirio.billiard.feature.data.ui.screen.dataScreen
import com.brivirio.billiard.feature.data.ui.vm.OfficialPlayerRankingViewModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Data tab: the tournament list loads from the server, and the ranking tab shows its type filters. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class DataScreenTest {
    private val compose = createComposeRule()
    /**
     * Shared with DataRepositoriesOnServer, which builds request headers from it; JUnit makes a
     * new test instance, and so a new storage, for each test.
     */
    private val storage = MemoryStorage()

    /**
     * The server rule is outer, so repositories are installed before the compose rule starts and
     * the server stops only after compose is torn down.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(DataRepositoriesOnServer(storage)).around(compose)

    @Test
    fun dataTabListsTournamentsAndShowsTheRankingFilters() {
        // Collects each player id the screen passes to onOpenPlayerProfile.
        val opened = mutableListOf<String>()
        compose.setContent { dataScreen(RepositoryProvider.dataRepository, onOpenPlayerProfile = { opened += it }) }
        // The thumbnail tag for tournament E1 appears only once the list has loaded; the unmerged
        // tree also finds tags inside nodes that merge their children's semantics.
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("tournament_thumbnail_E1", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("data_top_tab_player_ranking").performClick()
        // Selecting the ranking tab starts its load; the ChineseEightBall chip shows the filter
        // row has drawn.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithTag("player_ranking_type_chip_ChineseEightBall", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        awaitText("郑宇伯")
        // Several nodes can carry the name, so the first one is tapped.
        compose.onAllNodesWithText("郑宇伯", useUnmergedTree = true)[0].performClick()
        // idleUntil gives up quietly after 500 rounds of about 20 ms, so the assertion below is
        // what fails on a timeout.
        idleUntil { opened.isNotEmpty() }
        // Exactly one open with id P1: a repeated callback or another id fails.
        assertEquals(listOf("P1"), opened)
    }

    /** Effects reach the screen through main-looper tasks that compose's waitUntil leaves queued. */
    private fun idleUntil(done: () -> Boolean) = repeat(500) { if (!done()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }

    /**
     * Waits up to ten seconds for at least one node with the tag; waitUntil throws when time runs
     * out.
     */
    private fun awaitTag(tag: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Same as awaitTag, but matches node text.
     */
    private fun awaitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun tournamentCardTapOpensItsPageWithTheServersTabs() {
        // Compose state, so setting it from the callback swaps the list for the tournament page on
        // the next recomposition.
        var opened by mutableStateOf<TournamentDataArgs?>(null)
        compose.setContent {
            // While opened is null the Data list shows; once a card reports its
            // TournamentDataArgs, the tournament page takes its place.
            opened?.let { TournamentDataScreen(it, RepositoryProvider.dataRepository, RepositoryProvider.matchRepository) }
                ?: dataScreen(RepositoryProvider.dataRepository, onOpenTournamentData = { opened = it })
        }
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("tournament_title_E1", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        // The tap goes to the title tag, the same node the wait above found.
        compose.onNodeWithTag("tournament_title_E1", useUnmergedTree = true).performClick()
        idleUntil { opened != null }
        // The tab codes come from the server's answer and are carried in the args, in this order.
        assertEquals(listOf("timeline", "match", "schedule", "rank", "regulation", "history"), opened!!.tabs.map { it.code })
        // 赛程 draws the player rankings, and selecting it loads them.
        compose.onNodeWithText("赛程").performClick()
        awaitTag("tournament_player_ranking_name_P1")
        // A second selector on the rankings page; choosing it must load results that show the
        // label awaited below.
        awaitText("历届")
        compose.onNodeWithText("历届").performClick()
        awaitText("亚军")
    }

    @Test
    fun galleryOfSeveralImagesTurnsThePageOnAOneFingerSwipe() {
        // Three URLs make the counter read 1/3 and then 2/3; only the counter is checked, not
        // image loading.
        compose.setContent { BilliardImageGallery(listOf("a", "b", "c").map { "http://127.0.0.1:1/$it.png" }, onDismiss = {}) }
        awaitText("1/3")
        // The gallery is drawn in a dialog, so the swipe goes to the dialog's node.
        compose.onNode(isDialog()).performTouchInput { swipeLeft() }
        awaitText("2/3")
    }

    /** Opens 郑宇伯's PK page and its opponent picker, and waits for the picker's first answer. */
    private fun openPkPicker() {
        // The PK page is opened for P1 with callbacks that do nothing.
        compose.setContent { PlayerPkScreen(RepositoryProvider.dataRepository, "P1", "郑宇伯", onBackClick = {}, onPlayerClick = { _, _, _ -> }) }
        awaitTag("pk_side_Right")
        // Tapping the right-hand side opens the opponent picker, whose first answer lists P1.
        compose.onNodeWithTag("pk_side_Right").performClick()
        awaitTag("pk_picker_item_P1")
    }

    @Test
    fun pkPickerListsTheServersAnswerForTheSearchedName() {
        openPkPicker()
        // The query is sent by the keyboard action after the text is typed.
        compose.onNodeWithTag("pk_picker_search").performTextInput("石")
        compose.onNodeWithTag("pk_picker_search").performImeAction()
        // The list empties while it loads: wait for the answer, P3 alone.
        compose.waitUntil(10_000) {
            // Both conditions together: P1 gone shows the first list was replaced, and P3 present
            // shows the search answer arrived.
            compose.onAllNodesWithTag("pk_picker_item_P1").fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithTag("pk_picker_item_P3").fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun pkPickerDividesEachRowFromTheNext() {
        openPkPicker()
        // A second row is awaited so there are at least two rows to compare.
        awaitTag("pk_picker_item_P2")
        // Every node whose test tag starts with pk_picker_item_, sorted by its top edge in root
        // coordinates.
        val rows = compose.onAllNodes(SemanticsMatcher("pk picker row") { it.config.getOrNull(SemanticsProperties.TestTag).orEmpty().startsWith("pk_picker_item_") })
            .fetchSemanticsNodes().map { it.boundsInRoot }.sortedBy { it.top }
        // The 1 dp divider under a row is the gap before the next one.
        assertTrue(rows.zipWithNext().all { (a, b) -> b.top > a.bottom })
    }

    /** One step of a finger's drag through the list's nested scroll: the list takes it all unless [leftOver]. */
    private fun DataSearchRevealState.drag(dy: Float, leftOver: Boolean) = with(nestedScrollConnection) {
        // The reveal state is offered the whole delta before the list scrolls.
        onPreScroll(Offset(0f, dy), NestedScrollSource.UserInput)
        // leftOver true means the list took none of dy and all of it is reported available; false
        // means the list consumed all of dy and nothing is left.
        onPostScroll(if (leftOver) Offset.Zero else Offset(0f, dy), if (leftOver) Offset(0f, dy) else Offset.Zero, NestedScrollSource.UserInput)
    }

    @Test
    fun searchBarRevealsOnADownwardDragAtTheTopMadeOfSmallSteps() {
        // With slopPx 24, steps of 10 and 15 add up to 25, past 24, although neither step reaches
        // it alone; the bar must show after the second.
        val state = DataSearchRevealState(slopPx = 24f)
        state.drag(10f, leftOver = true)
        state.drag(15f, leftOver = true)
        assertTrue(state.visible)
    }

    @Test
    fun searchBarHidesOnAnUpwardDragMadeOfSmallStepsTheListTakes() {
        val state = DataSearchRevealState(slopPx = 24f)
        // One leftover step of 30 passes the slop of 24 at once and shows the bar.
        state.drag(30f, leftOver = true)
        assertTrue(state.visible)
        // Steps of -10 and -15 that the list takes fully add up to -25, so the bar must hide even
        // though nothing is left over and no single step passes the slop.
        state.drag(-10f, leftOver = false)
        state.drag(-15f, leftOver = false)
        assertTrue(!state.visible)
    }

    @Test
    fun officialLeaderboardShowsTheServersEightBallRankingPageByPage() {
        compose.setContent {
            val repository = RepositoryProvider.dataRepository
            // A page size of 3 makes the four-player group need a second page.
            ChineseEightBallRankingScreen(repository, onBack = {}, viewModel = OfficialPlayerRankingViewModel(repository, pageSize = 3))
        }
        // 2026's men's 8-ball group has four players: the fourth comes on page two; the 9-ball group stays out.
        awaitText("李赫文")
        // fetchSemanticsNode fails unless exactly one node shows 2210.
        compose.onNodeWithText("2210").fetchSemanticsNode()
        // A name from the 9-ball group must not appear on this leaderboard.
        assertTrue(compose.onAllNodesWithText("韩雨").fetchSemanticsNodes().isEmpty())
    }
}
