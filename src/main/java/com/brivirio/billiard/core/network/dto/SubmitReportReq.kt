package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 提交举报请求
 */
@Serializable
data class SubmitReportReq(
    /** 被举报对象 ID */
    val targetId: String = "",
    /** 举报对象类型 */
    val targetType: Int = 0,
    /** 举报类型 */
    val reportType: Int = 0,
    /** 举报详情 */
    val reportContent: String = "",
)
