package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.toUserFacingErrorMessage
import com.brivirio.billiard.feature.mine.R

private const val NICKNAME_MAX_LENGTH = 30

private const val SMS_CODE_MAX_LENGTH = 6

private const val AVATAR_CONTENT_TYPE = "image/webp"

private const val AVATAR_MODULE_NAME = "user"

private const val AVATAR_RESOURCES_TYPE = "avatar"

private const val AVATAR_FILE_TYPE = "webp"

/**
 * Exactly 11 digits starting with 1; spaces or a plus prefix fail.
 */
private val MOBILE_REGEX = Regex("^1\\d{10}$")

/**
 * Exhaustive with no else branch, so a new AppError case fails to compile until it gets a message
 * here.
 */
private fun AppError.toMessageResId(): Int = when (this) {
    AppError.Auth -> R.string.common_auth_error
    AppError.Network -> R.string.common_network_error
    AppError.Server -> R.string.common_server_error
    is AppError.Biz -> R.string.mine_profile_edit_save_failed
    AppError.Unknown -> R.string.common_unknown_error
}

/**
 * Only Biz errors supply server text; blank text or the literal "Unknown Error" is dropped,
 * leaving fallbackMessage null.
 */
private fun AppError.toToastEffect(): ProfileEditUiEffect.ShowToast = ProfileEditUiEffect.ShowToast(
    messageResId = toMessageResId(),
    fallbackMessage = (this as? AppError.Biz)
        ?.message
        ?.toUserFacingErrorMessage()
        ?.takeIf { it.isNotBlank() && it != "Unknown Error" },
)

/**
 * Cuts by code points, not UTF-16 chars, so an emoji's surrogate pair is never split; a
 * 31-code-point nickname keeps its first 30. Combining sequences can still be split.
 */
private fun String.takeCodePoints(maxLength: Int): String {
    val codePointCount = codePointCount(0, length)
    return if (codePointCount <= maxLength) this else substring(0, offsetByCodePoints(0, maxLength))
}

private fun isValidMobile(value: String): Boolean = value.matches(MOBILE_REGEX)

/**
 * Server, Unknown and Biz all map to the SMS-specific message; only Auth and Network keep the
 * common ones.
 */
private fun AppError.toSmsToastEffect(): ProfileEditUiEffect.ShowToast {
    val fallbackMessage = (this as? AppError.Biz)
        ?.message
        ?.toUserFacingErrorMessage()
        ?.takeIf { it.isNotBlank() && it != "Unknown Error" }
    return ProfileEditUiEffect.ShowToast(
        messageResId = when (this) {
            AppError.Auth -> R.string.common_auth_error
            AppError.Network -> R.string.common_network_error
            else -> R.string.mine_profile_edit_sms_send_failed
        },
        fallbackMessage = fallbackMessage,
    )
}

private fun AppError.toMobileCheckToastEffect(): ProfileEditUiEffect.ShowToast {
    val fallbackMessage = (this as? AppError.Biz)
        ?.message
        ?.toUserFacingErrorMessage()
        ?.takeIf { it.isNotBlank() && it != "Unknown Error" }
    return ProfileEditUiEffect.ShowToast(
        messageResId = when (this) {
            AppError.Auth -> R.string.common_auth_error
            AppError.Network -> R.string.common_network_error
            else -> R.string.mine_profile_edit_mobile_check_failed
        },
        fallbackMessage = fallbackMessage,
    )
}

private fun AppError.toAvatarUploadToastEffect(): ProfileEditUiEffect.ShowToast {
    val fallbackMessage = (this as? AppError.Biz)
        ?.message
        ?.toUserFacingErrorMessage()
        ?.takeIf { it.isNotBlank() && it != "Unknown Error" }
    return ProfileEditUiEffect.ShowToast(
        messageResId = when (this) {
            AppError.Auth -> R.string.common_auth_error
            AppError.Network -> R.string.common_network_error
            else -> R.string.mine_profile_edit_avatar_upload_failed
        },
        fallbackMessage = fallbackMessage,
    )
}
