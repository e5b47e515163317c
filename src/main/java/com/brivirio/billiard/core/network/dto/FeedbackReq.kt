package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 意见反馈请求体 */
@Serializable
data class FeedbackReq(
    @SerialName("feedbackType") val type: Int = 0,
    val content: String = "",
    @SerialName("contactInfo") val contact: String? = null,
)
