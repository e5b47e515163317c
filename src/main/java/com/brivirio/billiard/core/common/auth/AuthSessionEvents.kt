/*
 * Process-wide broadcaster for login session events: each notify method emits one fixed event
 * without suspending, into a shared flow that any collector can observe.
 */
package com.brivirio.billiard.core.common.auth

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object AuthSessionEvents {
    /**
     * There is no replay, so collectors that subscribe later miss earlier events, and tryEmit
     * drops an event while the single spare buffer slot is still held by an undelivered one.
     */
    private val _events = MutableSharedFlow<AuthSessionEvent>(extraBufferCapacity = 1)
    val events: SharedFlow<AuthSessionEvent> = _events.asSharedFlow()

    fun notifyLoginSuccess() {
        _events.tryEmit(AuthSessionEvent.LoginSuccess)
    }

    fun notifyLogoutSuccess() {
        _events.tryEmit(AuthSessionEvent.LogoutSuccess)
    }

    fun notifySessionExpired() {
        _events.tryEmit(AuthSessionEvent.SessionExpired)
    }

    fun notifyForcedLogout() {
        _events.tryEmit(AuthSessionEvent.ForcedLogout)
    }

    /**
     * An expiry after a local login becomes ForcedLogout; otherwise it becomes SessionExpired.
     */
    fun notifyAuthExpired(hadLocalLogin: Boolean) {
        if (hadLocalLogin) notifyForcedLogout() else notifySessionExpired()
    }

    fun notifyProfileUpdated() {
        _events.tryEmit(AuthSessionEvent.ProfileUpdated)
    }
}
