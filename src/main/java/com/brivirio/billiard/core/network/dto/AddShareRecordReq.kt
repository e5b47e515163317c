package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 新增分享记录请求
 */
@Serializable
data class AddShareRecordReq(
    /** 业务 ID */
    val bizId: String = "",
    /** 业务类型：0 资讯，1 内容 */
    val bizType: Int = 0,
)
