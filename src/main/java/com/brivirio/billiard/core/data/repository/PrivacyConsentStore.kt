/*
 * Keeps the user's privacy consent decision both in memory and in StorageService as an int, so the
 * session value never drops to a weaker decision. decision() merges the stored value with the
 * session value, and writes the merged value back when storage lags behind. markAccepted and
 * markBrowseOnly raise the session value and then try to persist it. Both paths are synchronized
 * on the instance, since they read and write sessionDecision.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.storage.StorageService

class PrivacyConsentStore(
    private val storage: StorageService,
) {
    /**
     * Holds the strongest decision seen in this process, so it still holds when storage cannot
     * keep the value.
     */
    private var sessionDecision: PrivacyConsentDecision = PrivacyConsentDecision.Unknown

    @Synchronized
    fun decision(): PrivacyConsentDecision {
        val storedDecision = readPrimaryDecision()
        // Example: session BrowseOnly and storage Accepted give Accepted; session Accepted and
        // unreadable storage (Unknown) still give Accepted.
        val effectiveDecision = strongestDecision(sessionDecision, storedDecision)
        sessionDecision = effectiveDecision
        // Writes back only when the merged result differs from storage and is not Unknown.
        repairPersistentDecision(effectiveDecision, storedDecision)
        return effectiveDecision
    }

    fun markAccepted() {
        updateDecision(PrivacyConsentDecision.Accepted)
    }

    fun markBrowseOnly() {
        updateDecision(PrivacyConsentDecision.BrowseOnly)
    }

    @Synchronized
    private fun updateDecision(decision: PrivacyConsentDecision) {
        sessionDecision = strongestDecision(sessionDecision, decision)
        // A false result means the decision lives only in sessionDecision; a later decision() call
        // retries the write through repairPersistentDecision.
        if (!persist(sessionDecision.toStoredValue())) {
            AppLogger.w(
                tag = TAG,
                message = "privacy decision persisted in session only",
            )
        }
    }

    private fun repairPersistentDecision(
        resolvedDecision: PrivacyConsentDecision,
        storedDecision: PrivacyConsentDecision,
    ) {
        if (resolvedDecision == PrivacyConsentDecision.Unknown || storedDecision == resolvedDecision) return
        persist(resolvedDecision.toStoredValue())
    }

    // Writes the value and reads it back; false if storage failed or did not keep it.
    private fun persist(value: Int): Boolean =
        try {
            storage.putInt(KEY_PRIVACY_CONSENT_DECISION, value)
            storage.getInt(KEY_PRIVACY_CONSENT_DECISION, DECISION_UNKNOWN) == value
        } catch (_: Throwable) {
            false
        }

    private fun readPrimaryDecision(): PrivacyConsentDecision {
        return try {
            // Any stored int other than DECISION_ACCEPTED or DECISION_BROWSE_ONLY, including the
            // default, reads as Unknown, and so does storage that throws.
            when (storage.getInt(KEY_PRIVACY_CONSENT_DECISION, DECISION_UNKNOWN)) {
                DECISION_ACCEPTED -> PrivacyConsentDecision.Accepted
                DECISION_BROWSE_ONLY -> PrivacyConsentDecision.BrowseOnly
                else -> PrivacyConsentDecision.Unknown
            }
        } catch (_: Throwable) {
            PrivacyConsentDecision.Unknown
        }
    }

    private fun PrivacyConsentDecision.toStoredValue(): Int = when (this) {
        PrivacyConsentDecision.Unknown -> DECISION_UNKNOWN
        PrivacyConsentDecision.Accepted -> DECISION_ACCEPTED
        PrivacyConsentDecision.BrowseOnly -> DECISION_BROWSE_ONLY
    }

    companion object {
        private const val TAG = "PrivacyConsentStore"
        private const val KEY_PRIVACY_CONSENT_DECISION = "key_privacy_consent_decision"
        /**
         * These ints are the persisted format, so changing them would misread values that are
         * already stored.
         */
        private const val DECISION_UNKNOWN = 0
        private const val DECISION_ACCEPTED = 1
        private const val DECISION_BROWSE_ONLY = 2
    }
}
