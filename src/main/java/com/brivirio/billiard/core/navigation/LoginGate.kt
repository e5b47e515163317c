/*
 * Gates actions behind authentication using callbacks that install supplies: authenticated callers
 * run the action at once, others may trigger the login opener, which is debounced so repeated
 * requests within 600 ms open it only once.
 */
package com.brivirio.billiard.core.navigation

import android.content.Context
import android.os.SystemClock

object LoginGate {
        private const val OPEN_DEBOUNCE_MS = 600L

        @Volatile
        private var authenticatedProvider: () -> Boolean = { false }

        @Volatile
        private var loginOpener: (Context?) -> Unit = {}

        @Volatile
        private var loginAllowedProvider: () -> Boolean = { true }

        @Volatile
        private var elapsedRealtimeProvider: () -> Long = SystemClock::elapsedRealtime

        /**
         * Zero means no login has been opened since start or the last install.
         */
        private var lastOpenAt = 0L

        fun install(
            isAuthenticatedProvider: () -> Boolean,
            requestLogin: (Context?) -> Unit,
            requestLoginOnFailure: () -> Boolean = { true },
            elapsedRealtimeProvider: () -> Long = SystemClock::elapsedRealtime,
        ) {
            this.authenticatedProvider = isAuthenticatedProvider
            this.loginOpener = requestLogin
            this.loginAllowedProvider = requestLoginOnFailure
            this.elapsedRealtimeProvider = elapsedRealtimeProvider
            lastOpenAt = 0L
        }

        /**
         * Returns true only when authenticated; otherwise false, whether or not login opened.
         * Example: an open at 1000 ms skips a call at 1500 ms but reopens at 1600 ms.
         */
        fun requireLogin(context: Context?, authenticatedAction: () -> Unit = {}): Boolean {
            if (authenticatedProvider()) {
                authenticatedAction()
                return true
            }
            if (!loginAllowedProvider()) return false

            val now = elapsedRealtimeProvider()
            // Debounce repeated login screen openings
            synchronized(this) {
                if (lastOpenAt == 0L || now - lastOpenAt >= OPEN_DEBOUNCE_MS) {
                    lastOpenAt = now
                    loginOpener(context)
                }
            }
            return false
        }
    }
