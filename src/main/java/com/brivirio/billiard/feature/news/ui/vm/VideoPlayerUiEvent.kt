/*
 * Declares the closed set of actions the video player screen can send, each a data object when it
 * carries nothing or a data class holding the id, index, text or map it needs, so a `when` over
 * them can be exhaustive.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface VideoPlayerUiEvent : UiEvent {
    data object Enter : VideoPlayerUiEvent

    data class SwitchFeedTab(
        val tabKey: String,
        val progressByContentId: Map<String, Long> = emptyMap()
    ) : VideoPlayerUiEvent

    data class SwitchVideo(val index: Int) : VideoPlayerUiEvent
    data object LoadMoreVideos : VideoPlayerUiEvent
    data object LoadPreviousVideos : VideoPlayerUiEvent

    data object RefreshComments : VideoPlayerUiEvent
    data object LoadMoreComments : VideoPlayerUiEvent
    data object RetryInitialComments : VideoPlayerUiEvent
    data object RetryLoadMoreComments : VideoPlayerUiEvent
    data object ConsumeScrollCommentsToTop : VideoPlayerUiEvent

    data class LoadMoreCommentReplies(val commentId: String) : VideoPlayerUiEvent
    data class ExpandCommentReplies(val commentId: String) : VideoPlayerUiEvent
    data class CollapseCommentReplies(val commentId: String) : VideoPlayerUiEvent

    data class ToggleCommentLike(val commentId: String) : VideoPlayerUiEvent
    data object ToggleContentLike : VideoPlayerUiEvent
    data object ToggleFavorite : VideoPlayerUiEvent
    data object Share : VideoPlayerUiEvent
    data object SubmitComment : VideoPlayerUiEvent
    data class DeleteComment(val commentId: String) : VideoPlayerUiEvent
    data class UpdateCommentDraft(val text: String) : VideoPlayerUiEvent
    /**
     * The target is nullable, so this same event can also be sent with no target at all.
     */
    data class SetReplyTarget(val target: NewsCommentUiItem?) : VideoPlayerUiEvent
    data object ConsumePendingProgress : VideoPlayerUiEvent
}
