/*
 * Serializable request for one page of a news comment's details.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NewsCommentDetailReq(
    @SerialName("commentId") val newsCommentId: String = "",
    val pageNum: Int =1,
    val pageSize: Int =10,
    val sortType: Int = 1
)
