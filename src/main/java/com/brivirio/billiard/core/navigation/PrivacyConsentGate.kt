/*
 * Gates actions on privacy consent through three callbacks set by install; before install, every
 * check returns false and nothing runs.
 */
package com.brivirio.billiard.core.navigation

import android.content.Context

object PrivacyConsentGate {
    /**
     * Volatile so install on one thread is visible to checks on any other.
     */
    @Volatile private var acceptedProvider: () -> Boolean = { false }
    @Volatile private var decisionMadeProvider: () -> Boolean = { false }
    @Volatile private var loginOpener: (Context?) -> Unit = {}

    fun install(
        isAcceptedProvider: () -> Boolean,
        requestConsentOnFailure: () -> Boolean,
        openPolicy: (Context?) -> Unit
    ) {
        this.acceptedProvider = isAcceptedProvider
        this.decisionMadeProvider = requestConsentOnFailure
        this.loginOpener = openPolicy
    }

    fun requireAccepted(context: Context?, acceptedAction: () -> Unit = {}): Boolean {
        return when {
            acceptedProvider() -> {
                acceptedAction()
                true
            }
            // Reached only when not accepted; the opener runs if this returns true, and the result
            // stays false.
            decisionMadeProvider() -> {
                loginOpener(context)
                false
            }
            else -> false
        }
    }
}
