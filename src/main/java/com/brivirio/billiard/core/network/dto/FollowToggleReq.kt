package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/** 关注切换请求体 */
@Serializable
data class FollowToggleReq(
    val playerCanonicalId: String = ""
)
