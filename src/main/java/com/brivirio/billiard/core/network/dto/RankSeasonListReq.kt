/*
 * Serializable paging, sorting and filter parameters; every field has a default, so callers may
 * set only some.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class RankSeasonListReq(
    val pageNum: Int = 1,
    val pageSize: Int = 10,
    val orderByColumn: String = "",
    val isAsc: String = "",
    val eventYear: Int = 0,
    val eventGroupId: String = ""
)
