package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * 查询选手当前比赛的请求
 */
@Serializable
data class PlayerCurrentMatchReq(
    /** 选手身份 ID */
    val playerCanonicalId: String = ""
)
