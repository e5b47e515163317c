/*
 * One-off reply screen effects form a closed set of UiEffect cases, so a when over them can be
 * exhaustive.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface CommentReplyUiEffect : UiEffect {
    data object Back : CommentReplyUiEffect
    /**
     * dismissInput carries whether input should close after posting.
     */
    data class PostSuccess(val dismissInput: Boolean) : CommentReplyUiEffect
    /**
     * Carries an int resource id instead of a message string.
     */
    data class ShowToastRes(val messageRes: Int) : CommentReplyUiEffect
    data class ShowToast(val message: String) : CommentReplyUiEffect
}
