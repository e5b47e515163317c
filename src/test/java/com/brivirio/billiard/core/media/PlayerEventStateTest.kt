/*
 * Checks the adapters that turn Tencent player callbacks into Compose state.
 * TxLivePlayerEventObserver sets the buffering and disconnected flags and calls the abnormal
 * callback; TxVodPlayListener applies a pending seek and tracks progress, duration, video size and
 * loading. A Compose UI test checks that a live view stuck loading asks for a refresh once. Each
 * test starts playback, runs the main looper with idle(), and only then asserts.
 */
package com.brivirio.billiard.core.media

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tencent.live2.impl.V2TXLivePlayerImpl
import com.tencent.rtmp.TXVodPlayer
import java.time.Duration
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class PlayerEventStateTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * Both flags start true so the tests can see the observer clear them.
     */
    private val buffering = mutableStateOf(ForceUpdate(true))
    private val disconnected = mutableStateOf(true)
    /**
     * Counts calls of the second of the observer's three callbacks.
     */
    private var abnormal = 0

    private fun liveObserver() = TxLivePlayerEventObserver(
        buffering, mutableStateOf(0L), disconnected, true, Ref.IntRef(), Ref.IntRef(),
        { _, _ -> }, { abnormal++ }, {},
    )

    /**
     * Advances the main looper's clock by ms and runs the tasks due by then; with 0 it runs only
     * tasks already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun livePlayingClearsBufferingAndDisconnected() {
        val player = V2TXLivePlayerImpl(context).apply { setObserver(liveObserver()) }
        player.startLivePlay("https://live.example/a.flv")
        idle()
        assertFalse(buffering.value.value)
        assertFalse(disconnected.value)
        player.stopPlay()
    }

    @Test
    fun liveErrorMarksDisconnectedAndReportsTheSignal() {
        val player = V2TXLivePlayerImpl(context).apply { setObserver(liveObserver()) }
        // Cleared first so that the error visibly sets it again.
        disconnected.value = false
        // An empty url makes the player report an error: buffering stays true, disconnected
        // becomes true and the abnormal callback fires once.
        player.startLivePlay("")
        idle()
        assertTrue(buffering.value.value)
        assertTrue(disconnected.value)
        assertEquals(1, abnormal)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun liveLoadingPast15SecondsRefreshesOnceHoweverOftenItRecomposes() {
        var refreshes = 0
        var title by mutableStateOf("A")
        // Registers ComponentActivity with the shadow package manager so runComposeUiTest can
        // launch it under Robolectric.
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        runComposeUiTest {
            // An empty url only reports an error, so the player keeps loading.
            setContent { TxLivePlayerView(title, "", onRefreshClick = { refreshes++ }) }
            // 16 s pass on the clock its effects wait on; then three recompositions.
            mainClock.advanceTimeBy(16_000)
            // Each title change forces a recomposition; refreshes must still be 1, so recomposing
            // does not restart the loading timeout or fire it again.
            repeat(3) { title += "A"; waitForIdle() }
        }
        assertEquals(1, refreshes)
    }

    @Test
    fun vodAppliesPendingSeekAndTracksProgressSizeAndLoading() {
        // A pending seek of 5_000 ms must be applied once playback starts and then cleared to 0,
        // leaving progress at or past 5_000.
        val pendingSeek = mutableLongStateOf(5_000L)
        val progress = mutableFloatStateOf(0f)
        val duration = mutableFloatStateOf(0f)
        val width = mutableIntStateOf(0)
        val height = mutableIntStateOf(0)
        val player = TXVodPlayer(context)
        player.setVodListener(TxVodPlayListener(pendingSeek, progress, duration, width, height, mutableIntStateOf(0), buffering))
        player.startVodPlay("https://vod.example/a.mp4")
        idle(1_000)
        assertEquals(0L, pendingSeek.longValue)
        assertTrue(progress.floatValue >= 5_000f)
        assertEquals(60_000f, duration.floatValue)
        assertEquals(1280 to 720, width.intValue to height.intValue)
        assertTrue(buffering.value.value)
        // Restarting with an empty url must clear the loading flag left set by the first playback.
        player.startVodPlay("")
        idle()
        assertFalse(buffering.value.value)
        player.stopPlay(true)
    }
}
