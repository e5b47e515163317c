/*
 * Persists whether onboarding finished, as a boolean flag in StorageService.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.storage.StorageService

class OnboardingStore(
    private val storage: StorageService
) {

    fun isCompleted(): Boolean {
        // If the storage read throws, the exception is swallowed and onboarding counts as not
        // completed, so the caller never sees the error.
        return runCatching {
            storage.getBoolean(KEY_COMPLETED, false)
        }.getOrDefault(false)
    }

    fun markCompleted() {
        storage.putBoolean(KEY_COMPLETED, true)
    }

    private companion object {
        const val KEY_COMPLETED = "key_onboarding_completed"
    }
}
