/*
 * Drives the LoginGate singleton through fakes that each test installs: a fixed login flag, a
 * counter for login requests, an allow switch and a hand-set clock. Stepping the clock by hand
 * lets the tests cross the debounce window without waiting.
 */
package com.brivirio.billiard.core.navigation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginGateTest {
    private var now = 1_000L
    private var opened = 0

    /**
     * Each test reinstalls the gate with fresh lambdas; the clock starts at 1 000 ms and only
     * moves when a test assigns now.
     */
    private fun install(loggedIn: Boolean, allowed: Boolean = true) = LoginGate.install(
        isAuthenticatedProvider = { loggedIn },
        requestLogin = { opened++ },
        requestLoginOnFailure = { allowed },
        elapsedRealtimeProvider = { now },
    )

    @Test
    fun runsTheActionWhenLoggedIn() {
        install(loggedIn = true)
        var ran = false
        assertTrue(LoginGate.requireLogin(null) { ran = true })
        assertTrue(ran)
        assertEquals(0, opened)
    }

    @Test
    fun opensLoginOnceWithinTheDebounce() {
        install(loggedIn = false)
        var ran = false
        assertFalse(LoginGate.requireLogin(null) { ran = true })
        // At 400 ms after the first request nothing new opens, but at 600 ms a second login
        // request goes out, so the debounce window ends somewhere between those two.
        now = 1_400L
        LoginGate.requireLogin(null)
        assertEquals(1, opened)
        now = 1_600L
        LoginGate.requireLogin(null)
        assertEquals(2, opened)
        assertFalse(ran)
    }

    @Test
    fun opensNothingWhenLoginIsNotAllowed() {
        install(loggedIn = false, allowed = false)
        assertFalse(LoginGate.requireLogin(null))
        assertEquals(0, opened)
    }
}
