package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/** 安卓登录请求体 */
@Serializable
data class TqLoginBo(
    val authType: String = "",
    val mobile: String = "",
    val smsCode: String = "",
    val code: String = "",
    val loginToken: String = "",
    val operator: String = "",
    val nickname: String = "",
    val avatarUrl: String = "",
    val inviteCode: String = "",
)
