/*
 * Lists three login states: logged out, logging in and logged in.
 */
package com.brivirio.billiard.core.im

enum class TencentImLoginStatus {
    LoggedOut,
    LoggingIn,
    LoggedIn
}
