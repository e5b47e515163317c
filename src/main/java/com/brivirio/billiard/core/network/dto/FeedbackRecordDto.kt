package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 提交记录
 */
@Serializable
data class FeedbackRecordDto(
    @SerialName("userFeedbackId") val id: String = "",
    @SerialName("feedbackType") val type: Int = 0,
    @SerialName("feedbackTypeName") val typeName: String = "",
    val content: String = "",
    val createTime: String = "",
    val status: Int = 0,
    val statusName: String = "",
    val replyContent: String? = null,
    val replyTime: String? = null
)
