/*
 * Screen effects: go back, show a toast from a resource id or plain text, or report comment
 * success and whether input closes.
 */
package com.brivirio.billiard.feature.news.ui.vm

sealed interface NewsDetailUiEffect {
    data object Back : NewsDetailUiEffect

    data class ShowToastRes(
        val messageRes: Int,
    ) : NewsDetailUiEffect

    data class ShowToast(
        val message: String,
    ) : NewsDetailUiEffect

    data class CommentSuccess(
        val dismissInput: Boolean,
    ) : NewsDetailUiEffect
}
