/*
 * Models a match query as one of three sealed cases, so a `when` over them must handle each one.
 * All three share the same optional filters, which default to null.
 */
package com.brivirio.billiard.core.data.repository

sealed interface MatchV2Request {
    /**
     * Carries only the optional filters and no cursor.
     */
    data class Initial(
        val hasLive: Boolean? = null,
        val hasReplay: Boolean? = null,
        val sourcePlatform: String? = null,
        val eventCanonicalId: String? = null,
        val stageCanonicalId: String? = null,
    ) : MatchV2Request

    /**
     * Needs both cursorTime and cursorId, which are plain strings whose format is not checked
     * here.
     */
    data class Later(
        val cursorTime: String,
        val cursorId: String,
        val hasLive: Boolean? = null,
        val hasReplay: Boolean? = null,
        val sourcePlatform: String? = null,
        val eventCanonicalId: String? = null,
        val stageCanonicalId: String? = null,
    ) : MatchV2Request

    /**
     * Same shape as Later, so the class alone tells the two cursor cases apart.
     */
    data class Earlier(
        val cursorTime: String,
        val cursorId: String,
        val hasLive: Boolean? = null,
        val hasReplay: Boolean? = null,
        val sourcePlatform: String? = null,
        val eventCanonicalId: String? = null,
        val stageCanonicalId: String? = null,
    ) : MatchV2Request
}
