/*
 * Serializable paging request for feedback records; the defaults ask for page 1, 20 items per
 * page, and no sort values.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackRecordListReq(
    val pageNum: Int = 1,
    val pageSize: Int = 20,
    val orderByColumn: String = "",
    val isAsc: String = "",
)
