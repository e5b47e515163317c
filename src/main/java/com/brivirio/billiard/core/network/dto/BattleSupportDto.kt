/*
 * Carries per-player support counts and rates for a two-player battle, plus the supported player
 * and an enabled flag.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing JSON keys decode as zero, null or false.
 */
@Serializable
data class BattleSupportDto(
    val playerASupportCount: Long = 0,
    val playerBSupportCount: Long = 0,
    val playerASupportRate: Int = 0,
    val playerBSupportRate: Int = 0,
    val supportedPlayerId: String? = null,
    val supportEnabled: Boolean = false,
)
