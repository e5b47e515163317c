package com.brivirio.billiard.core.data.repository

/**
 * 注销账号申请
 * @param deactivatePending 是否正在注销中（true: 待注销, false: 正常）
 */
data class AccountDeletionApply(
    val deactivatePending: Boolean = false,
    val applyTime: String = "",
    val executeTime: String = "",
    val coolingDays: Int = 7,
)
