/*
 * Holds one user's account snapshot as an immutable value: identity, unread counts, mute, ban and
 * deletion state, and linked sign-in flags.
 */
package com.brivirio.billiard.core.data.repository

/**
 * Only the first four fields are required; all others default to zero, false, empty text or null
 * expiries.
 */
data class UserProfile(
    val userId: String,
    val nickname: String,
    val mobile: String,
    val avatarUrl: String,
    val unreadRepliesCount: Int = 0,
    val unreadFeedbackCount: Int = 0,
    val muted: Boolean = false,
    val muteExpireDate: Long? = null,
    val muteReason: String = "",
    val banned: Boolean = false,
    val banExpireDate: Long? = null,
    val banReason: String = "",
    val deleteStatus: Int = 0,
    val deleteApplyTime: String = "",
    val deleteCancelDeadline: String = "",
    val deleteReason: String = "",
    val deactivatePending: Boolean = false,
    val wechatBound: Boolean = false,
    val appleBound: Boolean = false,
    val isNewUser: Boolean = false,
)
