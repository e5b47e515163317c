/*
 * Classifies an AppError for login-device handling: only AppError.Biz values qualify, matched
 * either by their code from BizErrorCode or by fixed phrases contained in their message.
 */
@file:JvmName("AppErrorKt")

package com.brivirio.billiard.core.common

fun AppError.isLoginDeviceLimit(): Boolean {
    val bizError = this as? AppError.Biz ?: return false
    return bizError.code == BizErrorCode.LOGIN_DEVICE_LIMIT ||
        bizError.message.contains("登录设备已达上限") ||
        bizError.message.contains("设备已达上限")
}

fun AppError.isLoginDeviceKicked(): Boolean {
    val bizError = this as? AppError.Biz ?: return false
    return bizError.code == BizErrorCode.LOGIN_DEVICE_KICKED ||
        bizError.message.contains("账号已退出登录") ||
        bizError.message.contains("登录状态已失效")
}
