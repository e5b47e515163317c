package com.brivirio.billiard.core.data.repository

/** 举报请求参数 */
data class ReportRequest(
    val targetId: String,
    val targetType: ReportTargetType,
    val reason: ReportReason,
    /** 补充描述（选填） */
    val content: String = ""
)
