/*
 * Defines the app's error categories and the helpers that inspect Biz errors. One helper picks the
 * message text to show users. Two others detect login-device errors by code or by message
 * keywords. Shown Biz text passes through toUserFacingErrorMessage, which swaps generic server
 * text for one fixed message.
 */
@file:JvmName("AppErrors")

package com.brivirio.billiard.core.common

/** 统一错误类型：Auth 登录失效，Network 网络异常，Server 服务异常，Unknown 未知，Biz 业务错误（文案或内部标识 + 业务码） */
sealed interface AppError {
    data object Auth : AppError
    data object Network : AppError
    data object Server : AppError
    data object Unknown : AppError
    data class Biz(val message: String, val code: Int? = null) : AppError
}

/** 业务错误的用户可见文案；空文案或内部标识（biz_ 前缀）不展示 */
fun AppError.userFacingBizMessageOrNull(): String? {
    // Non-Biz errors and blank messages give null; the message is trimmed before the checks.
    val msg = (this as? AppError.Biz)?.message?.trim().orEmpty()
    if (msg.isEmpty()) return null
    if (msg.startsWith("biz_")) return null
    return msg.toUserFacingErrorMessage()
}

val AppError.isLoginDeviceLimit: Boolean
    get() {
        val biz = this as? AppError.Biz ?: return false
        if (biz.code == 10101) return true
        // When the code does not match, the message keywords are checked, so a Biz with a null
        // code can still match.
        val msg = biz.message
        return msg.contains("登录设备已达上限") || msg.contains("设备已达上限")
    }

val AppError.isLoginDeviceKicked: Boolean
    get() {
        val biz = this as? AppError.Biz ?: return false
        if (biz.code == 10102) return true
        val msg = biz.message
        return msg.contains("账号已退出登录") || msg.contains("登录状态已失效")
    }

/**
 * 用户可见错误文案统一入口：仅对笼统文案做收口，其余保持业务原文。
 */
fun String.toUserFacingErrorMessage(): String {
    val trimmed = trim()
    return when {
        // Only an exact match after trimming is replaced; any other input comes back untrimmed.
        trimmed in GENERIC_INTERNAL_SERVER_ERROR_MESSAGES -> USER_FACING_SERVER_ERROR_MESSAGE
        else -> this
    }
}

const val USER_FACING_SERVER_ERROR_MESSAGE = "服务异常，请稍后重试"

private val GENERIC_INTERNAL_SERVER_ERROR_MESSAGES = setOf(
    "服务器内部错误",
)
