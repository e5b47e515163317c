package com.brivirio.billiard.core.data.repository

/**
 * Every field defaults to null, so any subset can be set.
 */
internal data class V2Params(
    val hasLive: Boolean? = null,
    val hasReplay: Boolean? = null,
    val sourcePlatform: String? = null,
    val eventCanonicalId: String? = null,
    val stageCanonicalId: String? = null,
    val cursorTime: String? = null,
    val cursorId: String? = null,
    val direction: String? = null,
)
