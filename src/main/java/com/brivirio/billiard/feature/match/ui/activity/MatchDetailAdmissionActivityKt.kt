/*
 * Maps an AppError to a message for a toast, using common string resources for each error kind.
 * Two known Biz codes get their own strings.
 */
package com.brivirio.billiard.feature.match.ui.activity

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.feature.match.R

/** top-level：生成用户可读的准入错误提示 */
internal fun AppError.toAdmissionMessage(activity: MatchDetailAdmissionActivity): String = when (this) {
    AppError.Network -> activity.getString(R.string.common_network_error)
    AppError.Auth -> activity.getString(R.string.common_auth_error)
    AppError.Server -> activity.getString(R.string.common_server_error)
    is AppError.Biz -> when {
        message == "biz_match_not_found" -> activity.getString(R.string.common_match_not_found)
        message == "biz_match_invalid_id" -> activity.getString(R.string.common_match_invalid_id)
        // Specific codes are checked first. Any other "biz_" code, such as "biz_timeout", gets the
        // generic unknown text. Plain text, such as "Seat full", is shown as is.
        message.isBlank() || message.startsWith("biz_") -> activity.getString(R.string.common_unknown_error)
        else -> message
    }
    AppError.Unknown -> activity.getString(R.string.common_unknown_error)
}
