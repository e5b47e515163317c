/*
 * Launches the real MainActivity and the match pages under Robolectric against one StubServer
 * shared by the whole class, whose URL and app ids reach the app through system properties set
 * before any test. Each test first signs in through the app's own auth repository and accepts the
 * privacy notice, then drives the UI through helpers that find nodes by text, content description
 * or test tag. Activity hand-offs are followed by reading the next started Intent from the shadow
 * application and launching it by hand: the Match tab starts the admission page, which starts
 * MatchDetailActivity, whose players start the fullscreen pages. Results are handed back with
 * receiveResult.
 */
package com.brivirio.billiard.feature.match

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.MainActivity
import com.brivirio.billiard.core.data.repository.ChatConnectionState
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.data.value
import com.brivirio.billiard.core.media.FloatingLiveWindow
import com.brivirio.billiard.core.media.LiveAudioBackground
import com.brivirio.billiard.core.media.FloatingMediaSession
import com.brivirio.billiard.core.media.activity.VideoFullscreenActivity
import com.brivirio.billiard.feature.match.api.MatchDetailArgs
import com.brivirio.billiard.feature.match.ui.activity.LiveFullscreenActivity
import com.brivirio.billiard.feature.match.ui.activity.MatchDetailActivity
import com.brivirio.billiard.feature.match.ui.activity.MatchDetailAdmissionActivity
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailViewModel
import com.brivirio.billiard.navigation.ApiEntries
import com.tencent.imsdk.v2.V2TIMManager
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.battle
import stubserver.s

/**
 * The Match tab and the pages it opens as the app runs them: the real Application (Hilt), MainActivity's Match tab,
 * MatchNavigator's admission page, then MatchDetailActivity, against stubs/server and the stubs/sdk stand-ins.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h880dp")
class MatchScreensTest {
    /**
     * An empty rule: content comes from activities the tests launch themselves.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so each use asks for the current application context.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    companion object {
        // One server for every test in the class, started before the first and stopped after the
        // last.
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer(0).start()
            // The app's configuration is given through these properties; clearing them after the
            // class keeps them out of other test classes.
            System.setProperty("billiard.baseUrl", server.baseUrl)
            System.setProperty("billiard.imAppId", "1400000000")
            System.setProperty("billiard.wechatAppId", "local")
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("billiard.baseUrl")
            System.clearProperty("billiard.imAppId")
            System.clearProperty("billiard.wechatAppId")
        }
    }

    @Before
    fun signIn() {
        // authRepository can still be null, so it is polled until present.
        val auth = await { RepositoryProvider.authRepository }
        // Requests an SMS code, then logs in with the testCode from that reply.
        runBlocking { auth.login("13800000001", auth.getSmsCode("13800000001").value().testCode).value() }
        // The !! fails the test at once if no consent store is installed.
        RepositoryProvider.privacyConsentStore!!.markAccepted()
    }

    /** Lets main-looper time pass until [get] gives a value (network replies land on other threads). */
    private fun <T : Any> await(get: () -> T?): T {
        // The deadline is checked only after a failed get, so a value present on the first call
        // returns at once.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            get()?.let { return it }
            // The latest toast goes into the failure message, so a timeout shows what the app last
            // reported.
            check(System.currentTimeMillis() < end) { "timed out; toast: ${ShadowToast.getTextOfLatestToast()}" }
            // Advances the main looper's clock by 50 ms, running tasks that come due, then sleeps
            // so worker threads can post replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * Maps false to null so that await keeps waiting.
     */
    private fun until(done: () -> Boolean) = await { done().takeIf { it } }

    /**
     * The true argument searches the unmerged tree, so nodes inside merged cards are found too.
     */
    private fun nodes(key: String) = compose.onAllNodes(hasText(key) or hasContentDescription(key) or hasTestTag(key), true)
    private fun shows(key: String) = await { nodes(key).fetchSemanticsNodes().firstOrNull() }
    /**
     * The last match of the key, for labels that several nodes share.
     */
    private fun lastOf(key: String) = nodes(key).let { it[it.fetchSemanticsNodes().size - 1] }
    /**
     * performScrollTo throws when the node has no scrollable parent; runCatching ignores that, and
     * the click still happens.
     */
    private fun tap(key: String) { shows(key); nodes(key)[0].run { runCatching { performScrollTo() }; performClick() } }

    /** The activity of class [cls] that the app asked to start next. */
    private fun started(cls: Class<*>): Intent = await {
        // nextStartedActivity removes each intent it returns, so intents for other classes read
        // during the wait are dropped.
        shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == cls.name }
    }

    /** The Match tab as MainActivity shows it on a first start, past the storage notice, onboarding, update prompt and popup ad. */
    private fun matchTab(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also {
        // Each round taps whichever start-up prompts and Match tab label are showing, until the
        // live tab's tag appears; keys that are absent are skipped.
        await<Any> {
            listOf("确定", "跳过", "以后再说", "关闭", app.getString(com.brivirio.billiard.R.string.tab_match)).forEach { key ->
                nodes(key).fetchSemanticsNodes().indices.firstOrNull()?.let { nodes(key)[it].performClick() }
            }
            nodes("match_tab_live").fetchSemanticsNodes().firstOrNull()
        }
    }

    /** The tag of the group that [battleId] opens (its event and start, as the stand-in moved it to today). */
    private fun groupOf(battleId: String) = server.store.battle(battleId)!!.let { "billiard_match_group_first_${it.s("eventCanonicalId")}:${it.s("startTime")}" }

    /** On the Live tab, E1's main stage shows (one group a day, B102 first). A tab tap while the list pages is refused with a toast, so it is tapped again. */
    private fun liveTabGroup() {
        // The group tag is built from B102's record on the server, so it follows the seeded event
        // and start time.
        val first = groupOf("B102")
        // While the group is not shown, the live tab is tapped again and the wait goes on.
        await<Any> { nodes(first).fetchSemanticsNodes().firstOrNull() ?: run { tap("match_tab_live"); null } }
    }

    /** Taps a match (its card, or its live or replay button) on the Live tab and follows the admission page to the detail. */
    private fun openDetail(tag: String): ActivityScenario<MatchDetailActivity> {
        val main = matchTab()
        liveTabGroup()
        // Near the top left, so that a card's tap misses the booking button at its centre.
        shows(tag)
        // Scrolls first so the tap lands on screen, then taps at 10% across and 20% down the node.
        nodes(tag)[0].run { performScrollTo(); performTouchInput { click(percentOffset(0.1f, 0.2f)) } }
        // The admission page runs only once launched here; it then asks to start the detail.
        ActivityScenario.launch<Activity>(started(MatchDetailAdmissionActivity::class.java))
        // The Match tab is closed so that only the detail page's nodes are on screen.
        return ActivityScenario.launch<MatchDetailActivity>(started(MatchDetailActivity::class.java)).also { main.close() }
    }

    /**
     * ViewModelProvider on the activity returns the instance its screen already uses.
     */
    private fun ActivityScenario<MatchDetailActivity>.vm(): MatchDetailViewModel {
        var vm: MatchDetailViewModel? = null
        onActivity { vm = ViewModelProvider(it)[MatchDetailViewModel::class.java] }
        // onActivity runs synchronously on the main thread, so vm is set by this point.
        return vm!!
    }

    /**
     * Reads isFinishing, which becomes true after the activity calls finish().
     */
    private fun ActivityScenario<*>.finishing(): Boolean {
        var f = false
        onActivity { f = it.isFinishing }
        return f
    }

    @Test
    fun matchTabListsTheScheduleAndALiveMatchTappedOnItsLiveTabPassesAdmissionToItsDetail() {
        matchTab()
        // B201's booking button shows the schedule has loaded.
        shows("billiard_match_reservation_B201")
        // The Live list's reply comes in before a frame draws the switch (the looper runs, its clock stands): it still opens at its top.
        tap("match_tab_live")
        // idle() runs due tasks without moving the clock, so the reply is handled before any frame
        // draws.
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        liveTabGroup()
        tap("billiard_match_live_B104")
        // Launching admission makes it check B104 and start the detail with the extras checked
        // below.
        ActivityScenario.launch<Activity>(started(MatchDetailAdmissionActivity::class.java))
        val detail = started(MatchDetailActivity::class.java)
        assertEquals("B104", detail.getStringExtra("extra_match_id"))
        // Only the token's presence is checked, not its value.
        assertTrue(detail.hasExtra("extra_admission_token"))
    }

    @Test
    fun admissionOfAMatchThatCannotBeJoinedToastsNoLiveAndCloses() {
        val host = ActivityScenario.launch(MainActivity::class.java)
        // NOPE is an id the server does not know, opened through the app's match entry.
        host.onActivity { ApiEntries.match.openDetail(it, MatchDetailArgs("NOPE")) }
        val admission = ActivityScenario.launch<Activity>(started(MatchDetailAdmissionActivity::class.java))
        // The admission page closes itself, and the toast it leaves is then checked.
        until { admission.finishing() }
        assertEquals(app.getString(R.string.match_detail_no_live), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun detailShowsHeaderTabsTimelineAndPlayerStats() {
        val detail = openDetail("billiard_match_live_B104")
        // A timeline line and the chat tab label must both appear.
        shows("郑宇伯 开球")
        shows("聊天室")
        tap("数据")
        // The first stat row's label resource is read from the view model and looked for on
        // screen, so no label is written into the test.
        val row = await { detail.vm().state.value.playerStatRows.firstOrNull() }
        shows(app.getString(row.labelResId))
    }

    @Test
    fun anUpcomingMatchIsBookedFromTheDetailHeaderAfterTheSubscribeHint() {
        // Opened through B105's group card, not a live or replay button.
        val detail = openDetail(groupOf("B105"))
        // The booking button first shows a hint that is confirmed on the next tap.
        tap(app.getString(R.string.match_booking_content_description))
        tap(app.getString(com.brivirio.billiard.core.ui.R.string.common_confirm))
        until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.match_booking_success) }
        // Besides the toast, the detail's reserved flag must be set.
        assertTrue(detail.vm().state.value.detail!!.reserved)
    }

    @Test
    fun qualityChoiceFromTheMoreSheetSwitchesTheLine() {
        val detail = openDetail("billiard_match_live_B104")
        // Waits until both lines are known, so sources[1] exists.
        val sources = await { detail.vm().state.value.liveSources.takeIf { it.size == 2 } }
        tap("更多")
        tap(app.getString(R.string.match_detail_quality))
        // Lines are picked by their shown name; the view model then plays that line's URL.
        tap(sources[1].name)
        until { detail.vm().state.value.mediaUrl == sources[1].url }
    }

    @Test
    fun liveFullscreenPlaysTheSecureLineAndTheDetailKeepsItsOwnOnReturn() {
        val detail = openDetail("billiard_match_live_B104")
        // Only an http URL is awaited, since the fullscreen page is expected to answer with its
        // https form.
        val url = await { detail.vm().state.value.mediaUrl.takeIf { it.startsWith("http://") } }
        // The player's volume and fullscreen buttons carry the same label; fullscreen is the last one.
        lastOf(app.getString(com.brivirio.billiard.core.media.R.string.core_media_fullscreen)).performClick()
        // Launched for result, so its result Intent can be read after it finishes.
        val request = started(LiveFullscreenActivity::class.java)
        val fullscreen = ActivityScenario.launchActivityForResult<LiveFullscreenActivity>(request)
        lastOf(app.getString(com.brivirio.billiard.core.media.R.string.core_media_exit_fullscreen)).performClick()
        until { fullscreen.finishing() }
        var result: Intent? = null
        fullscreen.onActivity { result = shadowOf(it).resultIntent }
        // Fullscreen reports the same line with the scheme switched to https.
        assertEquals(url.replace("http://", "https://"), result?.getStringExtra("result_extra_selected_url"))
        // Handing the result back must leave the detail's own http URL unchanged.
        detail.onActivity { shadowOf(it).receiveResult(request, Activity.RESULT_OK, result) }
        assertEquals(url, detail.vm().state.value.mediaUrl)
    }

    @Test
    fun liveFullscreenStopsBackgroundAudioWhenAPauseWithoutStopEnds() {
        openDetail("billiard_match_live_B104")
        lastOf(app.getString(com.brivirio.billiard.core.media.R.string.core_media_fullscreen)).performClick()
        val fullscreen = ActivityScenario.launch<LiveFullscreenActivity>(started(LiveFullscreenActivity::class.java))
        // STARTED without RESUMED leaves the page paused: background audio runs then and must stop
        // once it resumes.
        fullscreen.moveToState(Lifecycle.State.STARTED)
        assertTrue(LiveAudioBackground.isActive())
        fullscreen.moveToState(Lifecycle.State.RESUMED)
        assertFalse(LiveAudioBackground.isActive())
    }

    @Test
    fun fullscreenQualityPanelSwitchesTheLine() {
        val detail = openDetail("billiard_match_live_B104")
        val sources = await { detail.vm().state.value.liveSources.takeIf { it.size == 2 } }
        lastOf(app.getString(com.brivirio.billiard.core.media.R.string.core_media_fullscreen)).performClick()
        val fullscreen = ActivityScenario.launchActivityForResult<LiveFullscreenActivity>(started(LiveFullscreenActivity::class.java))
        // The quality button shows the line playing; the panel it opens blurs the player's TextureView beneath it.
        tap(sources[0].name)
        tap(sources[1].name)
        var result: Intent? = null
        // The result is read again each round until it carries line two's https URL.
        until { fullscreen.onActivity { result = shadowOf(it).resultIntent }; result?.getStringExtra("result_extra_selected_url") == sources[1].url.replace("http://", "https://") }
    }

    @Test
    fun theMiniWindowFromTheMoreSheetTakesOverAndClosesTheDetail() {
        val detail = openDetail("billiard_match_live_B104")
        // Overlay drawing is allowed so the mini window can open.
        ShadowSettings.setCanDrawOverlays(true)
        tap("更多")
        tap(app.getString(R.string.match_detail_mini_player))
        until { detail.finishing() }
        // The floating session must now belong to B104; the window is dismissed so it does not
        // reach later tests.
        assertEquals("B104", FloatingMediaSession.current()?.matchId)
        FloatingLiveWindow.dismiss()
    }

    @Test
    fun replayFullscreenHandsOverToTheMiniWindowAndTheDetailCloses() {
        // Opened through B102's replay button.
        val detail = openDetail("billiard_match_replay_B102")
        // The replay player's fullscreen icon is the clickable one without a label.
        val icon = compose.onAllNodes(hasContentDescription("") and hasClickAction(), true)
        await { icon.fetchSemanticsNodes().firstOrNull() }
        icon[0].performClick()
        val request = started(VideoFullscreenActivity::class.java)
        // The video URL must contain b102.
        assertTrue(request.getStringExtra("extra_video_url").orEmpty().contains("b102"))
        ShadowSettings.setCanDrawOverlays(true)
        val fullscreen = ActivityScenario.launchActivityForResult<VideoFullscreenActivity>(request)
        tap(app.getString(com.brivirio.billiard.core.media.R.string.core_media_mini_player))
        until { fullscreen.finishing() }
        var result: Intent? = null
        fullscreen.onActivity { result = shadowOf(it).resultIntent }
        // Handing the fullscreen result back is what must make the detail close and the mini
        // window take B102.
        detail.onActivity { shadowOf(it).receiveResult(request, Activity.RESULT_OK, result) }
        until { detail.finishing() }
        assertEquals("B102", FloatingMediaSession.current()?.matchId)
        FloatingLiveWindow.dismiss()
    }

    @Test
    fun aMutedMemberIsToldSoWhenSending() {
        val detail = openDetail("billiard_match_live_B104")
        tap("聊天室")
        until { detail.vm().state.value.chatConnectionState == ChatConnectionState.Connected }
        // Mutes the signed-in user in B104's group, using the user id the app stored; the mute is
        // undone at the end of the test.
        V2TIMManager.muteMember("grp-B104", RepositoryProvider.storageService!!.getString("key_user_id", ""), true)
        // The first editable field is the chat input; replacing its text clears any draft.
        compose.onAllNodes(hasSetTextAction(), true)[0].performTextReplacement("好球")
        tap("发送")
        until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.match_detail_chat_muted) }
        // Unmuted again so the group's state does not reach later tests.
        V2TIMManager.muteMember("grp-B104", RepositoryProvider.storageService!!.getString("key_user_id", ""), false)
    }

    @Test
    fun shareCopiesTheMatchLinkAndTellsWhenWechatIsMissing() {
        openDetail("billiard_match_live_B104")
        tap("更多")
        // This share entry must end in the not-installed toast.
        tap(app.getString(com.brivirio.billiard.core.ui.R.string.common_share_wechat))
        until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.match_detail_share_wechat_not_installed) }
        tap("更多")
        tap(app.getString(com.brivirio.billiard.core.ui.R.string.common_share_copy_link))
        // The copied link is read back from the clipboard and must end with the match id.
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip
        assertTrue("$clip", clip?.getItemAt(0)?.text.toString().endsWith("B104"))
    }
}
