package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a response missing any key still decodes; missing expiry dates
 * stay null rather than zero.
 */
@Serializable
data class UserDto(
    val userId: String = "",
    val nickname: String = "",
    val mobile: String = "",
    val avatarUrl: String = "",
    val unreadRepliesCount: Int = 0,
    val unreadFeedbackCount: Int = 0,
    val muted: Boolean = false,
    val muteExpireDate: Long? = null,
    val muteReason: String = "",
    val banned: Boolean = false,
    val banExpireDate: Long? = null,
    val banReason: String = "",
    val deactivatePending: Boolean = false,
    val deactivateApplyTime: String = "",
    val deactivateExecuteTime: String = "",
    val wechatBound: Boolean = false,
    val appleBound: Boolean = false,
)
