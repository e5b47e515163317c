/*
 * Exercises the match feature's view models and domain classes directly, without Compose, against
 * a StubServer started for each test instance. A RealMatchRepository, built lazily from Retrofit
 * match and contest services whose headers read the shared MemoryStorage, backs the schedule,
 * admission and detail code. Tests that need a user call signIn with the same server and storage
 * first. Each test sends UI events and then polls state with awaitUntil, because replies arrive
 * asynchronously. The admission-store and career-row tests make no requests.
 */
package com.brivirio.billiard.feature.match

import android.app.Application
import com.brivirio.billiard.core.data.awaitUntil
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.MemoryStorage
import com.brivirio.billiard.core.data.headers
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchPlayerProfile
import com.brivirio.billiard.core.data.repository.MatchPlayerStatComparison
import com.brivirio.billiard.core.data.repository.MatchPlayerStatComparisonPlayer
import com.brivirio.billiard.core.data.repository.MatchPlayerStatGameType
import com.brivirio.billiard.core.data.repository.MatchStatHighlight
import com.brivirio.billiard.core.data.repository.PlayerNineBallCareer
import com.brivirio.billiard.core.data.repository.RealMatchRepository
import com.brivirio.billiard.core.data.signIn
import com.brivirio.billiard.core.network.factory.RetrofitContestApiServiceFactory
import com.brivirio.billiard.core.network.factory.RetrofitMatchApiServiceFactory
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionChecker
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionPayload
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionResult
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionStore
import com.brivirio.billiard.core.data.repository.ChatConnectionState
import com.brivirio.billiard.core.data.repository.CurrentImUser
import com.brivirio.billiard.core.data.repository.FakeDataRepository
import com.brivirio.billiard.core.data.repository.MatchChatSendStatus
import com.brivirio.billiard.core.data.repository.RealChatRoomRepository
import com.brivirio.billiard.core.im.TencentIMManager
import com.brivirio.billiard.core.network.factory.RetrofitImApiServiceFactory
import com.tencent.imsdk.v2.V2TIMManager
import androidx.test.core.app.ApplicationProvider
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailMediaMode
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTab
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiEvent
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailViewModel
import com.brivirio.billiard.feature.match.ui.vm.MatchTab
import com.brivirio.billiard.feature.match.ui.vm.MatchUiEvent
import com.brivirio.billiard.feature.match.ui.vm.MatchViewModel
import com.brivirio.billiard.feature.match.ui.vm.toUiRows
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import stubserver.s

/** The match schedule, admission and detail view models against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class MatchFeatureTest {
    /**
     * Started at construction; JUnit makes a new instance per test, so each test has its own
     * server, stopped in stop().
     */
    private val server = StubServer(0).start()
    private val storage = MemoryStorage()
    /**
     * Lazy, so the Retrofit services are built on first use; each service gets its own
     * headers(storage).
     */
    private val repo by lazy { RealMatchRepository(
        RetrofitMatchApiServiceFactory.create(server.baseUrl, false, headers(storage)),
        RetrofitContestApiServiceFactory.create(server.baseUrl, false, headers(storage)),
    ) }

    @After
    fun stop() = server.stop()

    /** Runs main-looper work until [done] holds (network replies land on other threads). */

    private fun MatchViewModel.items() = state.value.sections.flatMap { s -> s.groups.flatMap { listOf(it.firstBattle) + it.extraBattles } }

    @Test
    fun scheduleTabsPlatformFilterDateSectionsAndBooking() {
        runBlocking { signIn(server, storage) }
        // Today is fixed to the seed's referenceDay, so the date sections follow the seeded data
        // and not the real clock.
        val vm = MatchViewModel(repo, todayProvider = { server.store.seed.s("referenceDay") })
        vm.onEvent(MatchUiEvent.Enter)
        // hasLoaded with no initial load in progress means the first answer has been applied.
        awaitUntil { vm.state.value.hasLoaded && !vm.state.value.isInitialLoading }
        // items() flattens every section's groups into their first battle plus extra battles.
        assertTrue("${vm.state.value}", vm.items().isNotEmpty())
        val keys = vm.state.value.sections.map { it.dateKey }
        // The date keys must already be in sorted order; comparing with a sorted copy catches any
        // reordering.
        assertEquals(keys.sorted(), keys)
        // Every group sits in the section of its first battle's date.
        assertTrue(vm.state.value.sections.all { s -> s.groups.all { it.firstBattle.dateKey == s.dateKey } })

        vm.onEvent(MatchUiEvent.SelectTab(MatchTab.Live))
        // Checking the selected tab as well keeps the assertion from running on the previous tab's
        // list.
        awaitUntil { vm.state.value.selectedTab == MatchTab.Live && !vm.state.value.isInitialLoading && vm.items().isNotEmpty() }
        assertTrue(vm.items().all { it.hasLive })
        vm.onEvent(MatchUiEvent.SelectTab(MatchTab.Replay))
        awaitUntil { vm.state.value.selectedTab == MatchTab.Replay && !vm.state.value.isInitialLoading }
        assertTrue(vm.items().all { it.hasReplay })
        vm.onEvent(MatchUiEvent.SelectTab(MatchTab.All))
        awaitUntil { vm.state.value.selectedTab == MatchTab.All && !vm.state.value.isInitialLoading }

        val joy = vm.state.value.platforms.indexOfFirst { it.code == "JOY" }
        vm.onEvent(MatchUiEvent.SelectPlatform(joy))
        // SelectPlatform takes an index, so it is looked up in the platform list the server
        // returned; JOY must leave more than two battles and none whose id starts with B2.
        awaitUntil { !vm.state.value.isInitialLoading && vm.items().size > 2 && vm.items().none { it.id.startsWith("B2") } }
        val cbsa = vm.state.value.platforms.indexOfFirst { it.code == "CBSA" }
        vm.onEvent(MatchUiEvent.SelectPlatform(cbsa))
        // The CBSA filter must leave exactly B201 and B202; set equality ignores their order.
        awaitUntil { !vm.state.value.isInitialLoading && vm.items().map { it.id }.toSet() == setOf("B201", "B202") }

        vm.onEvent(MatchUiEvent.ReservationClicked("B201"))
        // Booking is confirmed by B201's reserved flag turning true in state.
        awaitUntil { vm.items().first { it.id == "B201" }.reserved }
    }

    @Test
    fun admissionLetsALiveMatchInAndTurnsAnUnknownOneAway() = runBlocking {
        val checker = MatchDetailAdmissionChecker(repo, FakeDataRepository())
        // Only the result's type is checked for a live match.
        assertTrue(checker.checkWithJoinAndTabs("B104") is MatchDetailAdmissionResult.Admitted)
        // An id the server does not know gives Unavailable.
        assertEquals(MatchDetailAdmissionResult.Unavailable, checker.checkWithJoinAndTabs("NOPE"))
        // A blank id is reported as a Biz error with the biz_match_invalid_id message, not as
        // Unavailable.
        assertEquals(MatchDetailAdmissionResult.Failure(AppError.Biz(message = "biz_match_invalid_id")), checker.checkWithJoinAndTabs(" "))
    }

    @Test
    fun admissionTokensAreSingleUseBoundToTheirMatchAndOnlyTheLatestEightAreKept() {
        val store = MatchDetailAdmissionStore()
        fun put(id: String) = store.put(MatchDetailAdmissionPayload(id, null, null))
        // Nine puts in all, A and then M1 to M8, so with eight kept, A's token is already gone.
        val oldest = put("A")
        val tokens = (1..8).map { put("M$it") }
        assertNull(store.consume(oldest, "A"))
        // A token with the wrong match id gives null, and the next line shows that attempt also
        // spent the token.
        assertNull(store.consume(tokens[0], "other"))
        assertNull(store.consume(tokens[0], "M1"))
        // The right token with its own id returns the payload once.
        assertEquals("M2", store.consume(tokens[1], "M2")?.requestedMatchId)
        // A second use of the same token gives null.
        assertNull(store.consume(tokens[1], "M2"))
    }

    @Test
    fun detailHeaderTabsTimelineLinesSupportReplaySpeedAndRecord() {
        runBlocking { signIn(server, storage) }
        // Built without a chat repository; the chat test below passes one.
        val vm = MatchDetailViewModel(repo, admissionChecker = MatchDetailAdmissionChecker(repo, FakeDataRepository()), admissionStore = MatchDetailAdmissionStore())
        vm.onEvent(MatchDetailUiEvent.Enter("B104"))
        awaitUntil { vm.state.value.detail != null && vm.state.value.tabs.isNotEmpty() }
        val s = vm.state.value
        assertEquals("B104", s.matchId)
        // B104's tabs, in the order the view model builds them.
        assertEquals(listOf(MatchDetailTab.Live, MatchDetailTab.PlayerStats, MatchDetailTab.ChatRoom), s.tabs.map { it.tab })
        // Two live lines, so the quality switch below has a second line to choose.
        assertEquals(2, s.liveSources.size)
        assertEquals(MatchDetailMediaMode.Live, s.mediaMode)

        // The timeline is awaited after the detail, since the detail's arrival does not bring all
        // three items with it.
        awaitUntil { vm.state.value.liveTimeline.items.size == 3 }
        // The line is chosen by its URL, and mediaUrl must change to it.
        vm.onEvent(MatchDetailUiEvent.LiveQualitySelected(s.liveSources[1].url))
        awaitUntil { vm.state.value.mediaUrl == s.liveSources[1].url }
        // s is the snapshot from before these events, so this is the left player's id from the
        // first detail.
        val player = s.detail!!.leftPlayer.playerId
        vm.onEvent(MatchDetailUiEvent.SupportClicked(player))
        // Support counts once the detail's support block names this player.
        awaitUntil { vm.state.value.detail?.support?.supportedPlayerId == player }

        val replay = MatchDetailViewModel(repo, admissionChecker = MatchDetailAdmissionChecker(repo, FakeDataRepository()), admissionStore = MatchDetailAdmissionStore())
        // B103 with replay autoplay on and live autoplay off must settle in replay mode.
        replay.onEvent(MatchDetailUiEvent.Enter("B103", autoPlayReplay = true, autoPlayLive = false))
        awaitUntil { replay.state.value.mediaMode == MatchDetailMediaMode.Replay }
        replay.onEvent(MatchDetailUiEvent.PlaybackRateSelected(1.5f))
        awaitUntil { replay.state.value.playbackRate == 1.5f }
        replay.onEvent(MatchDetailUiEvent.TabSelected(MatchDetailTab.MatchRecord))
        // Record groups must appear after the record tab is selected.
        awaitUntil { replay.state.value.matchRecordGroups.isNotEmpty() }
    }

    @Test
    fun chatRoomConnectsSendsReceivesAndLoadsHistory() {
        runBlocking { signIn(server, storage) }
        // The IM manager is initialised before the chat repository is built on it.
        TencentIMManager.initialize(ApplicationProvider.getApplicationContext(), 1_400_000_000, false)
        // The IM user id is read from the storage that signIn was given.
        val user = CurrentImUser(storage.getString("key_user_id", ""), "me", "")
        val chat = RealChatRoomRepository(RetrofitImApiServiceFactory.create(server.baseUrl, false, headers(storage)), TencentIMManager, { user })
        val vm = MatchDetailViewModel(repo, chat, admissionChecker = MatchDetailAdmissionChecker(repo, FakeDataRepository()), admissionStore = MatchDetailAdmissionStore())
        vm.onEvent(MatchDetailUiEvent.Enter("B104"))
        // The page is marked as in the foreground before waiting for the chat connection.
        vm.onEvent(MatchDetailUiEvent.ForegroundChanged(true))
        awaitUntil { vm.state.value.chatConnectionState == ChatConnectionState.Connected }
        vm.onEvent(MatchDetailUiEvent.DraftChanged("好球！"))
        vm.onEvent(MatchDetailUiEvent.SendMessage)
        // Own message must reach Sent status, not only appear in the list.
        awaitUntil { vm.state.value.chatMessages.any { it.isMine && it.content == "好球！" && it.sendStatus == MatchChatSendStatus.Sent } }
        // Delivers a text from sender other into the group that the detail names, and it must
        // appear as not mine.
        V2TIMManager.deliverGroupText(vm.state.value.detail!!.timGroupId, "other", "Other", "加油")
        awaitUntil { vm.state.value.chatMessages.any { !it.isMine && it.content == "加油" } }

        // A page opened later gets the sent message from the room's history.
        val later = MatchDetailViewModel(repo, chat, admissionChecker = MatchDetailAdmissionChecker(repo, FakeDataRepository()), admissionStore = MatchDetailAdmissionStore())
        // A second view model on the same chat repository, entering the same match.
        later.onEvent(MatchDetailUiEvent.Enter("B104"))
        later.onEvent(MatchDetailUiEvent.ForegroundChanged(true))
        awaitUntil { later.state.value.chatMessages.any { it.content == "好球！" } }
    }

    @Test
    fun careerRowsFollowTheDetailSidesAndMarkTheLargerValue() {
        // L is the left player and R the right in the detail.
        val detail = MatchDetail(id = "m", title = "", content = "", leftPlayer = MatchPlayerProfile(playerId = "L"), rightPlayer = MatchPlayerProfile(playerId = "R"))
        fun p(id: String, wins: Int?) = MatchPlayerStatComparisonPlayer(id, id, id, "", nineBallCareer = PlayerNineBallCareer(wins = wins))
        // Players arrive with R first, so rows must follow the detail's sides by id, not list
        // order.
        val rows = MatchPlayerStatComparison("m", MatchPlayerStatGameType.ChineseNineBall, listOf(p("R", 3), p("L", 5))).toUiRows(detail)
        val wins = rows.first { it.id == "wins" }
        // L's 5 wins go left and R's 3 go right.
        assertEquals("5" to "3", wins.leftValue to wins.rightValue)
        // 5 is larger than 3, so the left side is highlighted.
        assertEquals(MatchStatHighlight.Left, wins.highlight)
        // Fouls are not set in either career, so the row shows a dash.
        assertEquals("-", rows.first { it.id == "fouls" }.leftValue)
    }
}
