/*
 * Drives the FloatingLiveWindow singleton and reads FloatingMediaSession's phase and current
 * session. The window and session outlive each test instance. For that reason setUp installs the
 * window and grants overlay permission through ShadowSettings, and tearDown dismisses it and
 * drains the main looper so no phase or session carries into the next test.
 */
package com.brivirio.billiard.core.media

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class FloatingWindowPhaseTest {
    private val session = FloatingLiveSession("m1", "https://live.example/a.flv", "A vs B")

    @Before
    fun setUp() {
        FloatingLiveWindow.install(ApplicationProvider.getApplicationContext<Application>()) {}
        ShadowSettings.setCanDrawOverlays(true)
    }

    @After
    fun tearDown() {
        FloatingLiveWindow.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withoutOverlayPermissionNothingStarts() {
        // Overlay permission is revoked after setUp granted it; without it start must leave the
        // phase Idle.
        ShadowSettings.setCanDrawOverlays(false)
        FloatingLiveWindow.start(session)
        assertEquals(FloatingPhase.Idle, FloatingMediaSession.phase())
    }

    @Test
    fun startPlaysAndDismissReturnsToIdle() {
        FloatingLiveWindow.start(session)
        assertEquals(FloatingPhase.Playing, FloatingMediaSession.phase())
        assertEquals(session, FloatingMediaSession.current())
        FloatingLiveWindow.dismiss()
        assertEquals(FloatingPhase.Idle, FloatingMediaSession.phase())
        assertEquals(null, FloatingMediaSession.current())
    }

    @Test
    fun nestedDetailsResumeOnlyAfterTheLastOneCloses() {
        FloatingLiveWindow.start(session)
        // Suspends nest: after two of them, the first resume keeps the window suspended and only
        // the second plays again. The position from the first resume and the kind from the second
        // both end up in the current session.
        FloatingLiveWindow.suspendForDetail()
        FloatingLiveWindow.suspendForDetail()
        assertEquals(FloatingPhase.SuspendedForDetail, FloatingMediaSession.phase())
        FloatingLiveWindow.resumeAfterDetail(positionMs = 1_000L)
        assertEquals(FloatingPhase.SuspendedForDetail, FloatingMediaSession.phase())
        FloatingLiveWindow.resumeAfterDetail(kind = FloatingMediaKind.Replay)
        assertEquals(FloatingPhase.Playing, FloatingMediaSession.phase())
        assertEquals(session.copy(kind = FloatingMediaKind.Replay, positionMs = 1_000L), FloatingMediaSession.current())
    }

    @Test
    fun detailWithoutSessionStaysIdle() {
        // With no session started, a suspend and resume pair must not create one.
        FloatingLiveWindow.suspendForDetail()
        FloatingLiveWindow.resumeAfterDetail()
        assertEquals(FloatingPhase.Idle, FloatingMediaSession.phase())
    }
}
