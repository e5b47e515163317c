/*
 * Holds one player honor record decoded from network JSON.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Absent JSON keys decode to the empty-string defaults.
 */
@Serializable
data class PlayerHonorItemResp(
    val honorType: String = "",
    val gameType: String = "",
    val title: String = "",
    val content: String = "",
    val occurTime: String = "",
)
