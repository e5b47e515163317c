/*
 * One-off effects for the comment screen: a toast from text or a string resource, going back, and
 * a post-success signal carrying dismissInput.
 */
package com.brivirio.billiard.feature.news.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface NewsCommentUiEffect : UiEffect {
    data class ShowToast(val message: String) : NewsCommentUiEffect
    data class ShowToastRes(@StringRes val messageRes: Int) : NewsCommentUiEffect
    data object Back : NewsCommentUiEffect
    data class PostSuccess(val dismissInput: Boolean) : NewsCommentUiEffect
}
