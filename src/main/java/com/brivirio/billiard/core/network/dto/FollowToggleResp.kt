package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/** 关注切换响应体 */
@Serializable
data class FollowToggleResp(
    val followed: Boolean = false
)
