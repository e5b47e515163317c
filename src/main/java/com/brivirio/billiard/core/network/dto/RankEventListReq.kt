/*
 * Kotlinx-serializable request holding paging, sort order and an event id filter.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so an empty constructor asks for page 1 of 10.
 */
@Serializable
data class RankEventListReq(
    val pageNum: Int = 1,
    val pageSize: Int = 10,
    val orderByColumn: String = "",
    val isAsc: String = "",
    val eventCanonicalId: String = ""
)
