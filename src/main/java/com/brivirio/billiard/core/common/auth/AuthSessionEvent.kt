/*
 * Closed set of object-only signals about the login session, so a `when` over them needs no else
 * branch.
 */
package com.brivirio.billiard.core.common.auth

sealed interface AuthSessionEvent {
    data object LoginSuccess : AuthSessionEvent
    data object LogoutSuccess : AuthSessionEvent
    data object SessionExpired : AuthSessionEvent
    data object ForcedLogout : AuthSessionEvent
    data object ProfileUpdated : AuthSessionEvent
}
