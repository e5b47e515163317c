/*
 * Launches the fullscreen video activity under Robolectric with a start position of 5 000 ms. It
 * lets the main looper run for a second and then destroys the activity. The test then reads
 * VideoPlaybackState to check that exit marked the playback as fullscreen and kept a position no
 * earlier than the start.
 */
package com.brivirio.billiard.core.media

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.media.activity.VideoFullscreenActivity
import com.brivirio.billiard.core.media.activity.VideoPlaybackState
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class VideoFullscreenActivityTest {
    @Test
    fun playsFromTheStartPositionAndHandsThePositionBackOnExit() {
        val intent = VideoFullscreenActivity.createIntent(
            ApplicationProvider.getApplicationContext(), "https://vod.example/a.mp4", "T", 5_000L,
        )
        ActivityScenario.launch<VideoFullscreenActivity>(intent).use { scenario ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            scenario.moveToState(Lifecycle.State.DESTROYED)
        }
        // These values are read after the scenario is closed, so they must hold past the
        // activity's destruction; the position only needs to be at least the start, since playback
        // may have moved on.
        assertTrue(VideoPlaybackState.fromFullscreen)
        assertTrue(VideoPlaybackState.lastPosition >= 5_000L)
    }
}
