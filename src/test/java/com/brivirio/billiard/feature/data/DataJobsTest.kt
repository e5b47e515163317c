/*
 * Exercises the Data view models directly over one DataRepository that RepositoryBindingsFactory
 * builds against a StubServer. RepositoryProvider is installed only where an activity needs it.
 * Tests send onEvent calls and poll state with awaitUntil until the asynchronous loads settle;
 * search history is also checked in the shared MemoryStorage. Where dates matter, the expected
 * match sets come from the server's own store through battles() and s(), so assertions follow
 * whatever dates the server assigns.
 */
package com.brivirio.billiard.feature.data

import android.app.Application
import com.brivirio.billiard.core.data.awaitUntil
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.MemoryStorage
import com.brivirio.billiard.core.data.headers
import com.brivirio.billiard.core.data.signIn
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileTab
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileUiEvent
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileViewModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataTab
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataViewModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentRegulationUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentRegulationViewModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentScheduleViewModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentTimelineUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentTimelineViewModel
import com.brivirio.billiard.core.data.repository.RepositoryBindingsFactory
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.navigation.NavOptions
import com.brivirio.billiard.feature.data.ui.activity.PlayerProfileActivity
import com.brivirio.billiard.feature.data.ui.activity.PlayerProfileAdmissionActivity
import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.feature.data.domain.PlayerProfileAdmissionChecker
import com.brivirio.billiard.feature.data.domain.PlayerProfileAdmissionResult
import com.brivirio.billiard.feature.data.ui.vm.DataTab
import com.brivirio.billiard.feature.data.ui.vm.DataUiEvent
import com.brivirio.billiard.feature.data.ui.vm.DataViewModel
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkSide
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkUiEvent
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkViewModel
import com.brivirio.billiard.feature.data.ui.vm.PlayerRankHistoryUiEvent
import com.brivirio.billiard.feature.data.ui.vm.PlayerRankHistoryViewModel
import com.brivirio.billiard.feature.data.ui.vm.SearchFilter
import com.brivirio.billiard.feature.data.ui.vm.SearchUiEvent
import com.brivirio.billiard.feature.data.ui.vm.SearchViewModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentListUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentListViewModel
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.feature.data.ui.vm.OfficialPlayerRankingUiEvent
import com.brivirio.billiard.feature.data.ui.vm.OfficialPlayerRankingViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import stubserver.StubServer
import stubserver.battle
import stubserver.battles
import stubserver.s

/** The Data tab's jobs through the app's repository wiring, against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class DataJobsTest {
    private val server = StubServer(0).start()
    private val storage = MemoryStorage()
    /**
     * Built once per test instance; bindings keeps the match and mine repositories for the view
     * models that take them along with the data repository.
     */
    private val bindings = RepositoryBindingsFactory.create(
        baseUrl = server.baseUrl, enableHttpLog = false, headerConfig = headers(storage), storageService = storage,
    )
    private val repository = bindings.dataRepository

    @After
    fun stop() = server.stop()

    /** Runs the main looper until [done] holds; replies arrive on OkHttp threads. */

    @Test
    fun rankingsTabLoadsGroupsAndSeasonRanking() {
        // A fixed currentYear keeps the season choice independent of the clock.
        val vm = DataViewModel(repository, currentYear = 2026)
        vm.onEvent(DataUiEvent.SelectTab(DataTab.Ranking89))
        awaitUntil { vm.state.value.eightBallRankings.items.isNotEmpty() }
        val state = vm.state.value
        assertTrue(state.groupListFor(SeasonRankingType.ChineseEightBall).groups.isNotEmpty())
        val first = state.eightBallRankings.items.first()
        // The first row is rank 1, and its win rate is shown as the server's percentage text.
        assertEquals(1, first.rank)
        assertEquals("78%", first.winRate)
        // A group with no entries gives an empty successful page, not an error.
        vm.onEvent(DataUiEvent.SelectGroup("G8W"))
        awaitUntil { vm.state.value.eightBallRankings.isEmptySuccess }
        vm.onEvent(DataUiEvent.SelectGroup("G8"))
        // Back on G8, choosing the previous season reloads, and P2 leads that ranking.
        vm.onEvent(DataUiEvent.SelectSeason(2025))
        awaitUntil { vm.state.value.eightBallRankings.items.firstOrNull()?.playerId == "P2" }
        // Switching type with an empty group id selects that type's default group, G9, and loads
        // its ranking.
        vm.onEvent(DataUiEvent.SelectRankingType(SeasonRankingType.ChineseNineBall, ""))
        awaitUntil { vm.state.value.nineBallRankings.items.isNotEmpty() }
        assertEquals("G9", vm.state.value.selectedGroupIdFor(SeasonRankingType.ChineseNineBall))
        assertEquals(listOf("P5"), vm.state.value.nineBallRankings.items.map { it.playerId })
        // 其他 keeps only groups of other game types: the seed has none, so its ranking is empty.
        vm.onEvent(DataUiEvent.SelectRankingType(SeasonRankingType.Other, ""))
        awaitUntil { vm.state.value.otherRankings.isEmptySuccess }
        assertTrue(vm.state.value.groupListFor(SeasonRankingType.Other).groups.isEmpty())
    }

    @Test
    fun tournamentListLoadsThisYearsEvents() {
        val vm = TournamentListViewModel(repository, initialEventYear = 2026)
        // Enter starts the load; every item has a non-blank tournament id for opening its page.
        vm.onEvent(TournamentListUiEvent.Enter)
        awaitUntil { vm.state.value.items.isNotEmpty() }
        assertTrue(vm.state.value.items.all { it.openArgs.tournamentId.isNotBlank() })
    }

    @Test
    fun admissionAdmitsAKnownPlayerAndRejectsABlankId() = runBlocking {
        val checker = PlayerProfileAdmissionChecker(repository)
        // A known id is Admitted with its profile, a blank id is Unavailable, and an unknown one
        // is Failure.
        val admitted = checker.check("P1") as PlayerProfileAdmissionResult.Admitted
        assertEquals("郑宇伯", admitted.profile.name)
        assertEquals(PlayerProfileAdmissionResult.Unavailable, checker.check(""))
        assertTrue(checker.check("P404") is PlayerProfileAdmissionResult.Failure)
    }

    @Test
    fun searchFindsPlayersAndKeepsThenClearsHistory() {
        val vm = SearchViewModel(repository, storage, bindings.matchRepository)
        vm.onEvent(SearchUiEvent.Enter)
        vm.onEvent(SearchUiEvent.QueryChanged("郑宇伯"))
        vm.onEvent(SearchUiEvent.SearchClicked)
        vm.onEvent(SearchUiEvent.FilterSelected(SearchFilter.Player))
        awaitUntil { vm.state.value.playerPage.items.isNotEmpty() }
        assertEquals("郑宇伯", vm.state.value.playerPage.items.first().name)
        // A run search is saved once to history, and storage keeps the entry count under
        // data_search_history_count.
        assertEquals(listOf("郑宇伯"), vm.state.value.histories.map { it.query })
        assertEquals(1, storage.getInt("data_search_history_count", 0))
        // Clearing empties both the state's history and the stored count.
        vm.onEvent(SearchUiEvent.ClearHistoryClicked)
        assertTrue(vm.state.value.histories.isEmpty())
        assertEquals(0, storage.getInt("data_search_history_count", 0))
    }

    @Test
    fun searchRecommendsNewsAndGivesResultsByType() {
        val vm = SearchViewModel(repository, storage, bindings.matchRepository)
        vm.onEvent(SearchUiEvent.Enter)
        // Entering loads recommended articles before any query is typed.
        awaitUntil { vm.state.value.recommendedArticles.isNotEmpty() }
        vm.onEvent(SearchUiEvent.QueryChanged("八球"))
        vm.onEvent(SearchUiEvent.SearchClicked)
        val s = vm.state
        // Filters are selected one at a time, and each one's own page must fill; the lambdas
        // reread state on every poll.
        for ((filter, page) in listOf(SearchFilter.Tournament to { s.value.tournamentPage }, SearchFilter.Battle to { s.value.battlePage },
            SearchFilter.News to { s.value.newsPage }, SearchFilter.Video to { s.value.videoPage })) {
            vm.onEvent(SearchUiEvent.FilterSelected(filter))
            awaitUntil { page().items.isNotEmpty() }
        }
        // Every tournament result contains the query in its title.
        assertTrue(s.value.tournamentPage.items.all { "八球" in it.title })
    }

    @Test
    fun searchHistoryPutsTheLatestFirstOnceAndKeepsEight() {
        val vm = SearchViewModel(repository, storage, bindings.matchRepository)
        (1..9).forEach { vm.onEvent(SearchUiEvent.QueryChanged("k$it")); vm.onEvent(SearchUiEvent.SearchClicked) }
        vm.onEvent(SearchUiEvent.QueryChanged(" K5 "))
        vm.onEvent(SearchUiEvent.SearchClicked)
        vm.onEvent(SearchUiEvent.QueryChanged("  "))
        vm.onEvent(SearchUiEvent.SearchClicked)
        vm.onEvent(SearchUiEvent.DeleteHistoryClicked("k9"))
        assertEquals(listOf("K5", "k8", "k7", "k6", "k4", "k3", "k2"), vm.state.value.histories.map { it.query })
        assertEquals(7, storage.getInt("data_search_history_count", 0))
        assertEquals("K5", storage.getString("data_search_history_0", ""))
    }

    @Test
    fun pkComparesTheEntryPlayerWithAnOpponent() {
        // The entry player takes the left side, and a different opponent is filled in on the
        // right.
        val vm = PlayerPkViewModel(repository, "P1", "郑宇伯")
        vm.onEvent(PlayerPkUiEvent.Enter)
        awaitUntil { vm.state.value.leftStats != null && vm.state.value.rightPlayer != null }
        assertEquals("P1", vm.state.value.leftPlayer?.playerId)
        assertTrue(vm.state.value.rightPlayer?.playerId != "P1")
    }

    @Test
    fun rankHistoryLoadsTheSelectedYear() {
        val vm = PlayerRankHistoryViewModel(repository, "P1", "郑宇伯", "", currentYear = 2026)
        // hasLoaded marks the end of the first load; no error there means the year's groups came
        // back.
        vm.onEvent(PlayerRankHistoryUiEvent.Enter)
        awaitUntil { vm.state.value.hasLoaded }
        assertEquals(null, vm.state.value.error)
        assertTrue(vm.state.value.groups.isNotEmpty())
    }

    @Test
    fun admissionActivityHandsTheProfileToThePlayerPageByToken() {
        // The activity finds its repository through RepositoryProvider, so it is installed before
        // the launch.
        RepositoryProvider.install(bindings.matchRepository, repository, bindings.mineRepository, storageService = storage)
        val intent = PlayerProfileAdmissionActivity.createIntent(
            androidx.test.core.app.ApplicationProvider.getApplicationContext(), "P1", NavOptions(),
        )
        val activity = Robolectric.buildActivity(PlayerProfileAdmissionActivity::class.java, intent).setup().get()
        // After the check, the activity starts PlayerProfileActivity with the player id and an
        // admission token, then finishes itself.
        awaitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerProfileActivity::class.java.name, next.component?.className)
        assertEquals("P1", next.getStringExtra("extra_player_id"))
        assertTrue(next.hasExtra("extra_admission_token"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tournamentPageLoadsRankingsHistoryTimelineAndRegulation() {
        val data = TournamentDataViewModel(TournamentDataArgs("E1", "S1", false), repository)
        // The tabs are known only after Enter has loaded, so switching waits for them.
        data.onEvent(TournamentDataUiEvent.Enter)
        awaitUntil { data.state.value.availableTabs.isNotEmpty() }
        data.onEvent(TournamentDataUiEvent.SwitchTab(TournamentDataTab.PlayerRankings))
        awaitUntil { data.state.value.playerRankingsState.items.isNotEmpty() }
        data.onEvent(TournamentDataUiEvent.SwitchTab(TournamentDataTab.History))
        awaitUntil { data.state.value.historyState.items.isNotEmpty() }
        // Timeline and regulation are separate view models on the same event id and load in
        // parallel.
        val timeline = TournamentTimelineViewModel("E1", repository).apply { onEvent(TournamentTimelineUiEvent.Enter) }
        val regulation = TournamentRegulationViewModel("E1", repository).apply { onEvent(TournamentRegulationUiEvent.Enter) }
        awaitUntil { timeline.state.value.timeline.groups.isNotEmpty() && regulation.state.value.segments.isNotEmpty() }
    }

    @Test
    fun scheduleBooksAnUpcomingMatchOnceSignedIn() {
        // Booking needs a signed-in account; signIn works on this test's server and storage, which
        // the repositories share.
        runBlocking { signIn(server, storage) }
        val schedule = TournamentScheduleViewModel("E1", repository, bindings.matchRepository)
        schedule.onEvent(TournamentScheduleUiEvent.Enter)
        awaitUntil { schedule.stageState.value.stages.isNotEmpty() }
        schedule.onEvent(TournamentScheduleUiEvent.SelectStage("E1-M"))
        // Looks for B105 across every section and group, counting each group's first battle and
        // its extra battles.
        fun b105() = schedule.state.value.sections.flatMap { s -> s.groups.flatMap { listOf(it.firstBattle) + it.extraBattles } }
            .firstOrNull { it.id == "B105" }
        awaitUntil { b105() != null }
        // Reserving sets the battle's reserved flag once the server accepts.
        schedule.onEvent(TournamentScheduleUiEvent.ReservationClicked("B105"))
        awaitUntil { b105()?.reserved == true }
    }

    /** The year of today's live match B104 (the stand-in moves its dates with today; season years stay). */
    private val thisYear get() = server.store.battle("B104")!!.s("startTime").take(4).toInt()

    /** P1's matches in [year], against [vs] when given, as the stand-in dates them. */
    private fun p1Matches(year: Int, vs: String? = null) = server.store.battles().filter { b ->
        b.s("startTime").startsWith("$year") && listOf(b.s("playerACanonicalId"), b.s("playerBCanonicalId")).let { "P1" in it && (vs == null || vs in it) }
    }.map { it.s("battleCanonicalId") }.toSet()

    @Test
    fun playerProfileLoadsNewsMatchesStatsAndFollows() {
        runBlocking { signIn(server, storage) }
        // currentYear comes from the server's live match, so the selected year contains P1's dated
        // matches.
        val vm = PlayerProfileViewModel(repository, "P1", currentYear = thisYear)
        vm.onEvent(PlayerProfileUiEvent.Enter)
        // A pageNum of at least 1 means the first news page has finished loading.
        awaitUntil { vm.state.value.profile != null && vm.state.value.newsPage.pageNum >= 1 }
        assertTrue(vm.state.value.newsPage.items.isNotEmpty())
        // The schedule loads once its tab becomes visible, and every item on it holds at least one
        // match.
        vm.onEvent(PlayerProfileUiEvent.TabVisible(PlayerProfileTab.Schedule))
        awaitUntil { vm.state.value.schedulePage.pageNum >= 1 }
        assertEquals(null, vm.state.value.schedulePage.initialError)
        assertTrue(vm.state.value.schedulePage.items.let { it.isNotEmpty() && it.all { m -> m.matches.isNotEmpty() } })
        vm.onEvent(PlayerProfileUiEvent.TabVisible(PlayerProfileTab.Data))
        awaitUntil { vm.state.value.stats != null }
        // The server's "78%" is the fraction the radar and its labels take.
        assertEquals(0.78f, vm.state.value.stats!!.eightBall!!.radar!!.winRate!!, 1e-4f)
        // Following toggles the server-side state; the wait ends when submitting has stopped and
        // the flag has flipped.
        val following = vm.state.value.profile!!.isFollowing
        vm.onEvent(PlayerProfileUiEvent.FollowConfirmed)
        awaitUntil { !vm.state.value.followSubmitting && vm.state.value.profile?.isFollowing == !following }
    }

    @Test
    fun playerScheduleFollowsTheChosenYearAndTheSearchedName() {
        val vm = PlayerProfileViewModel(repository, "P1", currentYear = thisYear)
        vm.onEvent(PlayerProfileUiEvent.Enter)
        vm.onEvent(PlayerProfileUiEvent.TabVisible(PlayerProfileTab.Schedule))
        fun ids() = vm.state.value.schedulePage.items.flatMap { m -> m.matches.map { it.id } }.toSet()
        awaitUntil { ids().isNotEmpty() }
        // The schedule must hold exactly P1's matches of that year in the server store, no more
        // and no fewer.
        assertEquals(p1Matches(thisYear), ids())
        // Each query change is followed by 300 ms of looper time, so any delay the view model
        // applies before searching has passed.
        fun search(name: String) { vm.onEvent(PlayerProfileUiEvent.ScheduleSearchQueryChanged(name)); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) }
        search("石汉青") // B104's opponent; B102's or B106's is another
        // The opponent's name narrows the schedule to the matches against P3.
        awaitUntil { ids() == p1Matches(thisYear, "P3") }
        // An empty query brings back the whole year.
        search("")
        awaitUntil { ids() == p1Matches(thisYear) }
        // PreviousYear moves the selection back one year and loads that year's matches.
        vm.onEvent(PlayerProfileUiEvent.PreviousYear)
        awaitUntil { ids().isNotEmpty() }
        assertEquals(thisYear - 1, vm.state.value.selectedYear)
        assertEquals(p1Matches(thisYear - 1), ids())
    }

    @Test
    fun officialLeaderboardKeepsAFailureUntilRetried() {
        // A repository on a base URL whose requests this test expects to fail with
        // AppError.Network.
        val down = RepositoryBindingsFactory.create(
            baseUrl = "http://127.0.0.1:9/", enableHttpLog = false, headerConfig = headers(storage), storageService = storage,
        ).dataRepository
        val vm = OfficialPlayerRankingViewModel(down)
        vm.onEvent(OfficialPlayerRankingUiEvent.Enter)
        awaitUntil { vm.state.value.hasLoaded }
        assertEquals(AppError.Network, vm.state.value.error)
        // A second Enter does not reload: the failure is kept and isLoading stays false.
        vm.onEvent(OfficialPlayerRankingUiEvent.Enter)
        assertTrue(!vm.state.value.isLoading)
        // Retry clears the error and loads again, and with the same repository it fails again.
        vm.onEvent(OfficialPlayerRankingUiEvent.RetryClicked)
        assertTrue(vm.state.value.isLoading && vm.state.value.error == null)
        awaitUntil { vm.state.value.error != null }
    }

    @Test
    fun pkRefusesOnePlayerOnBothSidesAndComparesANewOpponent() {
        val vm = PlayerPkViewModel(repository, "P1", "郑宇伯")
        vm.onEvent(PlayerPkUiEvent.Enter)
        awaitUntil { vm.state.value.rightStats != null }
        val players = vm.state.value.pickerItems.associateBy { it.playerId }
        val right = vm.state.value.rightPlayer?.playerId
        vm.onEvent(PlayerPkUiEvent.OpenPicker(PlayerPkSide.Right))
        // Choosing the entry player for the right side is refused: the right player is unchanged
        // and the picker stays open.
        vm.onEvent(PlayerPkUiEvent.SelectOpponent(players.getValue("P1")))
        assertEquals(right, vm.state.value.rightPlayer?.playerId)
        assertTrue(vm.state.value.pickerVisible)
        // A different player replaces the right side, and the comparison stats load for them.
        vm.onEvent(PlayerPkUiEvent.SelectOpponent(players.getValue("P3")))
        assertEquals("P3", vm.state.value.rightPlayer?.playerId)
        awaitUntil { !vm.state.value.statsLoading && vm.state.value.rightStats != null }
    }
}
