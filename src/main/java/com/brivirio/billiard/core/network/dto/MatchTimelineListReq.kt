/*
 * Serializable paged list request whose defaults ask for page one with ten items and leave the
 * sort and id fields empty.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MatchTimelineListReq(
    val pageNum: Int = 1,
    val pageSize: Int = 10,
    val orderByColumn: String = "",
    val isAsc: String = "",
    val battleCanonicalId: String = ""
)
