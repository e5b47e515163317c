/*
 * Shared helpers for the account-deletion flow. They turn an AppError into a toast effect for
 * either the deletion submit or the SMS send. They also infer a pending deletion application from
 * a UserProfile, fill in missing application fields and mask a mobile number for display.
 */
package com.brivirio.billiard.feature.auth.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.toUserFacingErrorMessage
import com.brivirio.billiard.core.data.repository.AccountDeletionApply
import com.brivirio.billiard.core.data.repository.UserProfile
import com.brivirio.billiard.feature.auth.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val ACCOUNT_DELETION_SMS_CODE_LENGTH = 6

/**
 * Auth and Network errors get fixed messages, and every other error gets the generic submit-failed
 * text. A server message is carried in messageText only for Biz errors, and only when it is
 * non-blank and not the literal "Unknown Error". Otherwise messageText is null.
 */
internal fun AppError.toDeletionSubmitToastEffect(): AccountDeletionUiEffect.ShowToast =
    AccountDeletionUiEffect.ShowToast(
        messageRes = when (this) {
            AppError.Auth -> R.string.auth_session_expired
            AppError.Network -> R.string.auth_network_error
            else -> R.string.mine_account_deletion_submit_failed
        },
        messageText = (this as? AppError.Biz)?.message?.toUserFacingErrorMessage()
            ?.takeIf { !it.isNullOrBlank() && it != "Unknown Error" },
    )

/**
 * Uses the same mapping as the submit toast, except that the fallback resource is the SMS send
 * failure message.
 */
internal fun AppError.toSmsToastEffect(): AccountDeletionUiEffect.ShowToast =
    AccountDeletionUiEffect.ShowToast(
        messageRes = when (this) {
            AppError.Auth -> R.string.auth_session_expired
            AppError.Network -> R.string.auth_network_error
            else -> R.string.auth_sms_code_send_failed
        },
        messageText = (this as? AppError.Biz)?.message?.toUserFacingErrorMessage()
            ?.takeIf { !it.isNullOrBlank() && it != "Unknown Error" },
    )

/**
 * Any one of these four profile signals counts as an existing application. The cooling period is
 * always reported as 7 days because the profile carries no such value.
 */
internal fun UserProfile.toExistingApply(): AccountDeletionApply? =
    if (
        deactivatePending ||
        deleteStatus == 1 ||
        deleteApplyTime.isNotBlank() ||
        deleteCancelDeadline.isNotBlank()
    ) {
        AccountDeletionApply(
            applied = true,
            applyTime = deleteApplyTime,
            cancelDeadline = deleteCancelDeadline,
            coolingDays = 7,
        )
    } else {
        null
    }

/**
 * Example: an application with applyTime "" and coolingDays 0 becomes applied, with applyTime set
 * to today's date and coolingDays set to 7. cancelDeadline is left unchanged.
 */
internal fun AccountDeletionApply.withFallbacks(): AccountDeletionApply {
    return copy(
        applied = true,
        applyTime = applyTime.ifBlank { todayDate() },
        coolingDays = coolingDays.takeIf { it > 0 } ?: 7,
    )
}

/**
 * Keeps the trimmed text before the first space. Input without a space comes back whole after
 * trimming.
 */
internal fun String.toDateOnly(): String = trim().substringBefore(" ").ifBlank { "" }

internal fun todayDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    .format(Date())

/**
 * Input that already contains '*' is treated as masked and returned trimmed. An 11-character
 * number keeps its first 3 and last 4 characters around "****". Anything under 7 characters
 * becomes "****".
 */
internal fun maskMobile(mobile: String): String {
    val trimmed = mobile.trim()
    if (trimmed.isBlank()) return ""
    if (trimmed.contains("*")) return trimmed
    if (trimmed.length >= 7) return trimmed.take(3) + "****" + trimmed.takeLast(4)
    return "****"
}
