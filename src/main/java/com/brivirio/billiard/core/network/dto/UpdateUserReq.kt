/*
 * Carries five nullable serializable strings; each defaults to null, so callers set only the
 * fields they need.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateUserReq(
    val nickname: String? = null,
    val newMobile: String? = null,
    val smsCode: String? = null,
    val avatarUrl: String? = null,
    val inviteCode: String? = null,
)
