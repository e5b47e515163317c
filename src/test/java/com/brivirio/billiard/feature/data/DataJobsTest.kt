package com.brivirio.billiard.feature.data

import android.app.Application
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.MemoryStorage
import com.brivirio.billiard.core.data.headers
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
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkUiEvent
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkViewModel
import com.brivirio.billiard.feature.data.ui.vm.PlayerRankHistoryUiEvent
import com.brivirio.billiard.feature.data.ui.vm.PlayerRankHistoryViewModel
import com.brivirio.billiard.feature.data.ui.vm.SearchFilter
import com.brivirio.billiard.feature.data.ui.vm.SearchUiEvent
import com.brivirio.billiard.feature.data.ui.vm.SearchViewModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentListUiEvent
import com.brivirio.billiard.feature.data.ui.vm.TournamentListViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** The Data tab's jobs through the app's repository wiring, against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class DataJobsTest {
    private val server = StubServer(0).start()
    private val storage = MemoryStorage()
    private val bindings = RepositoryBindingsFactory.create(
        baseUrl = server.baseUrl, enableHttpLog = false, headerConfig = headers(storage), storageService = storage,
    )
    private val repository = bindings.dataRepository

    @After
    fun stop() = server.stop()

    /** Runs the main looper until [done] holds; replies arrive on OkHttp threads. */
    private fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun rankingsTabLoadsGroupsAndSeasonRanking() {
        val vm = DataViewModel(repository)
        vm.onEvent(DataUiEvent.SelectTab(DataTab.Ranking89))
        awaitUntil { vm.state.value.eightBallRankings.items.isNotEmpty() }
        val state = vm.state.value
        assertTrue(state.groupListFor(SeasonRankingType.ChineseEightBall).groups.isNotEmpty())
        val first = state.eightBallRankings.items.first()
        assertEquals(1, first.rank)
        assertEquals("78%", first.winRate)
    }

    @Test
    fun tournamentListLoadsThisYearsEvents() {
        val vm = TournamentListViewModel(repository, initialEventYear = 2026)
        vm.onEvent(TournamentListUiEvent.Enter)
        awaitUntil { vm.state.value.items.isNotEmpty() }
        assertTrue(vm.state.value.items.all { it.openArgs.tournamentId.isNotBlank() })
    }

    @Test
    fun admissionAdmitsAKnownPlayerAndRejectsABlankId() = runBlocking {
        val checker = PlayerProfileAdmissionChecker(repository)
        val admitted = checker.check("P1") as PlayerProfileAdmissionResult.Admitted
        assertEquals("郑宇伯", admitted.profile.name)
        assertEquals(PlayerProfileAdmissionResult.Unavailable, checker.check(""))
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
        assertEquals(listOf("郑宇伯"), vm.state.value.histories.map { it.query })
        assertEquals(1, storage.getInt("data_search_history_count", 0))
        vm.onEvent(SearchUiEvent.ClearHistoryClicked)
        assertTrue(vm.state.value.histories.isEmpty())
        assertEquals(0, storage.getInt("data_search_history_count", 0))
    }

    @Test
    fun pkComparesTheEntryPlayerWithAnOpponent() {
        val vm = PlayerPkViewModel(repository, "P1", "郑宇伯")
        vm.onEvent(PlayerPkUiEvent.Enter)
        awaitUntil { vm.state.value.leftStats != null && vm.state.value.rightPlayer != null }
        assertEquals("P1", vm.state.value.leftPlayer?.playerId)
        assertTrue(vm.state.value.rightPlayer?.playerId != "P1")
    }

    @Test
    fun rankHistoryLoadsTheSelectedYear() {
        val vm = PlayerRankHistoryViewModel(repository, "P1", "郑宇伯", "", currentYear = 2026)
        vm.onEvent(PlayerRankHistoryUiEvent.Enter)
        awaitUntil { vm.state.value.hasLoaded }
        assertEquals(null, vm.state.value.error)
    }

    @Test
    fun admissionActivityHandsTheProfileToThePlayerPageByToken() {
        RepositoryProvider.install(bindings.matchRepository, repository, bindings.mineRepository, storageService = storage)
        val intent = PlayerProfileAdmissionActivity.createIntent(
            androidx.test.core.app.ApplicationProvider.getApplicationContext(), "P1", NavOptions(),
        )
        val activity = Robolectric.buildActivity(PlayerProfileAdmissionActivity::class.java, intent).setup().get()
        awaitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerProfileActivity::class.java.name, next.component?.className)
        assertEquals("P1", next.getStringExtra("extra_player_id"))
        assertTrue(next.hasExtra("extra_admission_token"))
        assertTrue(activity.isFinishing)
    }
}
