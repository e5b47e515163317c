/*
 * Tests the local stores kept in MemoryStorage: the SMS-code cooldown with an injected clock, the
 * privacy consent decision, the onboarding flag, and the choice of storage backend. Several
 * assertions build a new store over the same storage. This shows that the state lives in storage,
 * not in the store object, so a store recreated after a process restart sees the same values.
 */
package com.brivirio.billiard.core.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivirio.billiard.core.data.repository.OnboardingStore
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.PrivacyConsentStore
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownScene
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownStore
import com.brivirio.billiard.core.data.storage.AppStorageService
import com.brivirio.billiard.core.data.storage.LocalStorageBackendStatus
import com.brivirio.billiard.core.data.storage.selectInitialStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class StoresTest {
    @Test
    fun smsCooldownCountsDownRoundingUpAndEnds() {
        // The clock lambdas read this variable, so advancing it moves time for every store built
        // here.
        var now = 1_000_000L
        val storage = MemoryStorage()
        val store = SmsCodeCooldownStore(storage) { now }
        val scene = SmsCodeCooldownScene.Login
        assertEquals(0, store.remainingSeconds(scene))
        assertEquals(60, store.start(scene))
        // After 58_999 ms, 1_001 ms remain, which rounds up to 2 seconds; a new store over the
        // same storage agrees, so the start time is persisted.
        now += 58_999
        assertEquals(2, SmsCodeCooldownStore(storage) { now }.remainingSeconds(scene))
        // 60_000 ms have now passed, so the cooldown reads 0, and the expired entry is gone from
        // storage after that read.
        now += 1_001
        assertEquals(0, store.remainingSeconds(scene))
        assertTrue(storage.values.isEmpty())
    }

    @Test
    fun privacyConsentKeepsTheStrongestDecisionAndOnboardingIsRemembered() {
        val storage = MemoryStorage()
        val consent = PrivacyConsentStore(storage)
        assertEquals(PrivacyConsentDecision.Unknown, consent.decision())
        // BrowseOnly replaces Unknown, but a later BrowseOnly does not replace Accepted.
        consent.markBrowseOnly()
        assertEquals(PrivacyConsentDecision.BrowseOnly, PrivacyConsentStore(storage).decision())
        consent.markAccepted()
        consent.markBrowseOnly()
        assertEquals(PrivacyConsentDecision.Accepted, PrivacyConsentStore(storage).decision())

        assertFalse(OnboardingStore(storage).isCompleted())
        OnboardingStore(storage).markCompleted()
        assertTrue(OnboardingStore(storage).isCompleted())
    }

    @Test
    fun storageFallsBackToSharedPreferencesWhenMmkvCannotStart() {
        // Here initialize is expected to report the SharedPreferences backend, and reads and
        // writes go through it.
        val status = AppStorageService.initialize(ApplicationProvider.getApplicationContext())
        assertTrue(status is LocalStorageBackendStatus.SharedPreferences)
        assertFalse(AppStorageService.isUsingMmkv())
        AppStorageService.putString("k", "v")
        assertEquals("v", AppStorageService.getString("k", ""))
        // Once the fallback has been used, the primary store is not tried again.
        var primaryTried = false
        // The first argument is true and the primary factory would set primaryTried, so staying
        // false shows only the second factory ran.
        selectInitialStorage(true, { primaryTried = true; MemoryStorage() }, { MemoryStorage() })
        assertFalse(primaryTried)
    }
}
