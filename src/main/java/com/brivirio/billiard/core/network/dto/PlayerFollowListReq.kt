/*
 * Serializable paging and sorting parameters for requesting a player follow list.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Defaults ask for page 1 with ten items and empty sort fields.
 */
@Serializable
data class PlayerFollowListReq(
    val pageNum: Int = 1,
    val pageSize: Int = 10,
    val orderByColumn: String = "",
    val isAsc: String = ""
)
