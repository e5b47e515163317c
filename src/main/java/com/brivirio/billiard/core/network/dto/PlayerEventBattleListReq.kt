/*
 * Serializable request body naming players and an event whose battles are requested; every field
 * has a default, so an empty instance still serializes.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The opt-in is required because EncodeDefault is experimental API in kotlinx.serialization.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class PlayerEventBattleListReq(
    val playerCanonicalIds: List<String> = emptyList(),
    val eventCanonicalId: String = "",
    // Only sent when a stage is set
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val stageCanonicalId: String? = null,
    val isStart: String = "2",
)
