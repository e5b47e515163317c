/*
 * Support counts and rates for a match's two players plus a chosen player id; every field has a
 * zero, null or false default.
 */
package com.brivirio.billiard.core.data.repository

data class MatchSupport(
    val playerASupportCount: Long = 0,
    val playerBSupportCount: Long = 0,
    val playerASupportRate: Int = 0,
    val playerBSupportRate: Int = 0,
    val supportedPlayerId: String? = null,
    val supportEnabled: Boolean = false,
)
