/*
 * An immutable snapshot of the mine screen, holding loading flags, login status, profile, entries
 * and error, plus two badge flags derived from the profile.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.MineEntry
import com.brivirio.billiard.core.data.repository.UserProfile
import com.brivirio.billiard.core.ui.mvi.UiState

data class MineUiState(
    val loading: Boolean = false,
    val profileLoading: Boolean = false,
    val isLogin: Boolean = false,
    val userProfile: UserProfile? = null,
    val entries: List<MineEntry> = emptyList(),
    val error: AppError? = null
) : UiState {
    /**
     * Each badge needs a login and a count above zero; a null profile counts as zero and hides the
     * badge.
     */
    val showFeedbackBadge: Boolean
        get() = isLogin && (userProfile?.unreadFeedbackCount ?: 0) > 0

    val showCommentsBadge: Boolean
        get() = isLogin && (userProfile?.unreadRepliesCount ?: 0) > 0
}
