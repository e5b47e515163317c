/*
 * Holds two login-option flags, wechat and apple, both true unless given.
 */
package com.brivirio.billiard.core.data.repository

data class LoginWayConfig(
    val wechat: Boolean = true,
    val apple: Boolean = true
)
