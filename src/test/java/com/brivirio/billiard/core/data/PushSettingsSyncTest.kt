/*
 * Exercises the debounced push-settings sync in RealMineRepository against a StubServer. Every
 * repository the tests build wraps the Retrofit notification service so each updateSettings call
 * is counted, and the first failuresLeft calls throw IOException. The sync runs with a 100 ms
 * debounce and a 50 ms retry base. A test enqueues settings, waits on pushSettingsSyncState, then
 * checks the call count and what a fresh repository reads back from the server. Signing in first
 * stores the token that headers(storage) attaches; the guest test skips it.
 */
package com.brivirio.billiard.core.data

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.repository.PushSettings
import com.brivirio.billiard.core.data.repository.PushSettingsSyncPhase
import com.brivirio.billiard.core.data.repository.RealMineRepository
import com.brivirio.billiard.core.network.api.NotificationApiService
import com.brivirio.billiard.core.network.dto.UpdateNotificationSettingReq
import com.brivirio.billiard.core.network.factory.RetrofitNotificationApiServiceFactory
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubserver.StubServer

/** The debounced push-settings sync of RealMineRepository against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class PushSettingsSyncTest {
    private val server = StubServer(0).start()
    private val storage = MemoryStorage()
    private var updates = 0
    /**
     * Read, then decremented, on each call: with a value of 1 the first call throws and the second
     * reaches the server.
     */
    private var failuresLeft = 0

    @After
    fun stop() = server.stop()

    private fun repository(): RealMineRepository {
        val real = RetrofitNotificationApiServiceFactory.create(server.baseUrl, false, headers(storage))
        // Delegating by real forwards every other member unchanged; only updateSettings is
        // intercepted.
        val counting = object : NotificationApiService by real {
            override suspend fun updateSettings(req: UpdateNotificationSettingReq) = run {
                // The counter goes up before the failure check, so a failed attempt still counts;
                // that is why the retry test expects 2.
                updates++
                if (failuresLeft-- > 0) throw IOException("offline")
                real.updateSettings(req)
            }
        }
        // A debounce plus one retry takes a few hundred milliseconds at most, well inside the 5 s
        // timeout of awaitSynced.
        return RealMineRepository(storage, notificationApiService = counting, pushSyncDebounceMillis = 100, pushSyncRetryBaseMillis = 50)
    }

    /**
     * A Synced state whose revision is still 0 does not end the wait; only a Synced state with a
     * positive revision does.
     */
    private suspend fun RealMineRepository.awaitSynced() =
        withTimeout(5_000) { pushSettingsSyncState.first { it.phase == PushSettingsSyncPhase.Synced && it.revision > 0 } }

    /**
     * Reads through a second repository, so the assertions see what the server stored rather than
     * the first repository's local copy.
     */
    private suspend fun serverSettings() = repository().refreshPushSettings().value()

    @Test
    fun quickEditsAreSentOnceAfterTheDebounce() = runBlocking {
        signIn(server, storage)
        val repo = repository()
        // Both enqueues land inside one 100 ms debounce window; a single updateSettings call must
        // carry both changes.
        repo.enqueuePushSettingsUpdate(PushSettings(bookingEnabled = false)).value()
        repo.enqueuePushSettingsUpdate(PushSettings(bookingEnabled = false, soundEnabled = false)).value()
        repo.awaitSynced()
        assertEquals(1, updates)
        val stored = serverSettings()
        assertFalse(stored.bookingEnabled)
        assertFalse(stored.soundEnabled)
    }

    @Test
    fun aFailedSyncIsRetried() = runBlocking {
        signIn(server, storage)
        // The first attempt throws; the retry after the 50 ms base succeeds, giving two counted
        // calls.
        failuresLeft = 1
        val repo = repository()
        repo.enqueuePushSettingsUpdate(PushSettings(replyEnabled = false)).value()
        repo.awaitSynced()
        assertEquals(2, updates)
        assertFalse(serverSettings().replyEnabled)
    }

    @Test
    fun guestChangesStayLocal() = runBlocking {
        // Without signIn no token is stored; the change is expected to settle as Synced at once
        // and stay on the device.
        val repo = repository()
        repo.enqueuePushSettingsUpdate(PushSettings(appPushEnabled = false)).value()
        assertEquals(PushSettingsSyncPhase.Synced, repo.pushSettingsSyncState.first().phase)
        assertFalse(repo.pushSettings.first().appPushEnabled)
        // 300 ms is three times the debounce, so any scheduled sync would have fired by now; the
        // count must still be 0.
        Thread.sleep(300)
        assertEquals(0, updates)
    }
}
