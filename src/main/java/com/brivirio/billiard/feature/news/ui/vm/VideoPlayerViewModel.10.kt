package com.brivirio.billiard.feature.news.ui.vm

import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.ConfigRepository
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.ShareBizType
import com.brivirio.billiard.core.data.repository.ShareRepository
import com.brivirio.billiard.core.data.repository.TrackRepository
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import kotlinx.coroutines.launch

class VideoPlayerViewModel(
    private val repository: DataRepository,
    private val shareRepository: ShareRepository,
    private val trackRepository: TrackRepository,
    private val configRepository: ConfigRepository,
    videoUrl: String,
    contentId: String,
    private var feedMode: VideoPlayerFeedMode,
    private var playerName: String,
    private var favoriteAndHistorySourceType: String,
) : MviViewModel<VideoPlayerUiState, VideoPlayerUiEvent, VideoPlayerUiEffect>() {
    private val repliesPager = VideoPlayerRepliesPager(repository)

    private fun share() {
        val current = state.value.videos.items.getOrNull(state.value.currentIndex) ?: return
        val newsIdStr = current.id ?: return
        // Only one share request runs at a time; a tap while one is pending is dropped.
        if (state.value.shareInProgress) return

        viewModelScope.launch {
            setState { it.copy(shareInProgress = true) }
            val shareResult = shareRepository.addShareRecord(newsIdStr, ShareBizType.Content)
            when (shareResult) {
                is AppResult.Success -> {
                    // The share count is raised locally, and only after the server accepts the
                    // record. On failure only the in-progress flag is cleared.
                    updateCurrentItem { keep -> keep.copy(shareCount = keep.shareCount + 1) }
                    setState { it.copy(shareInProgress = false) }
                }

                is AppResult.Failure -> {
                    setState { it.copy(shareInProgress = false) }
                }
            }
        }
    }

    private fun expandCommentReplies(
        commentId: String,
        loadMore: Boolean,
    ) {
        // Blank ids are ignored, and a comment whose replies are already loading is not requested
        // again.
        if (commentId.isBlank() || state.value.replyLoadingCommentIds.contains(commentId)) {
            return
        }

        if (loadMore) {
            val paging = state.value.replyPagingByParentId[commentId]
            // Paging stops once the last page said there is no more. With no paging entry yet,
            // loading still goes ahead.
            if (paging != null && !paging.hasMore) {
                return
            }
        }

        if (loadMore) {
            // Replies already fetched but not yet shown are revealed without a new request.
            val pageOutcome = repliesPager.tryRevealPending(commentId)

            // Revealing pending replies needs no network call, so the comment is never marked as
            // loading on this path.
            if (pageOutcome != null) {
                setState {
                    it.copy(
                        expandedReplyCommentIds = it.expandedReplyCommentIds + commentId,
                    )
                }
                applyReplyPageOutcome(commentId, pageOutcome)
                return
            }
        }

        setState {
            it.copy(
                expandedReplyCommentIds = it.expandedReplyCommentIds + commentId,
                replyLoadingCommentIds = it.replyLoadingCommentIds + commentId,
            )
        }

        viewModelScope.launch {
            if (loadMore) {
                repliesPager.loadMore(commentId)
            } else {
                repliesPager.load(commentId)
            }
        }
    }

    private fun applyReplyPageOutcome(
        commentId: String,
        pageOutcome: VideoPlayerRepliesPager.Outcome.Page,
    ) {
        val repliesForDisplay = pageOutcome.replies.map { it.toUiItem() }
        val updatedParentForDisplay = pageOutcome.parentComment?.toUiItem()
        setState { current ->
            val basis = if (pageOutcome.isFirstPage) {
                // A first page replaces every reply already shown under this parent, so
                // re-expanding does not show stale or doubled replies.
                current.comments.filterNot { it.source.parentId == commentId }
            } else {
                current.comments
            }
            val existingIds = basis.map { it.id }.toSet()
            // Replies whose ids are already in the list are skipped, so overlapping pages add
            // nothing twice.
            val newReplies = repliesForDisplay.filterNot { it.id in existingIds }
            val mergedComments =
                (basis + newReplies).map { item ->
                    if (item.id == commentId && updatedParentForDisplay != null) {
                        item.copy(replyCount = updatedParentForDisplay.replyCount)
                    } else {
                        item
                    }
                }

            // Clears the loading mark and stores whether more replies can be expanded for this
            // parent.
            current.copy(
                commentsPaging = current.commentsPaging.copy(items = mergedComments),
                replyLoadingCommentIds = current.replyLoadingCommentIds - commentId,
                replyPagingByParentId =
                    current.replyPagingByParentId +
                        (
                            commentId to
                                CommentReplyPagingUiState(
                                    pageOutcome.canExpandMore,
                                )
                        ),
            )
        }
    }

    private fun collapseCommentReplies(commentId: String) {
        // Pager state for this parent is dropped along with its shown replies, so a later expand
        // starts from the first page.
        repliesPager.clear(commentId)
        setState { current ->
            current.copy(
                expandedReplyCommentIds = current.expandedReplyCommentIds - commentId,
                replyPagingByParentId = current.replyPagingByParentId - commentId,
                commentsPaging =
                    current.commentsPaging.copy(
                        items = current.comments.filterNot { it.source.parentId == commentId },
                    ),
            )
        }
    }

    /**
     * The index is read when this is called. The item is expected to exist there; share checks
     * that with getOrNull first.
     */
    private fun updateCurrentItem(transform: (NewsUiItem) -> NewsUiItem) {
        val index = state.value.currentIndex
        setState { s ->
            val items = s.videos.items.toMutableList()
            items[index] = transform(items[index])
            s.copy(videos = s.videos.copy(items = items))
        }
    }

    companion object {
        @Suppress("LongParameterList")
        fun factory(
            repository: DataRepository,
            shareRepository: ShareRepository,
            trackRepository: TrackRepository,
            configRepository: ConfigRepository,
            videoUrl: String = "",
            contentId: String = "",
            feedMode: VideoPlayerFeedMode = VideoPlayerFeedMode.Single,
            playerName: String = "",
            favoriteAndHistorySourceType: String = "",
        ): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    VideoPlayerViewModel(
                        repository,
                        shareRepository,
                        trackRepository,
                        configRepository,
                        videoUrl,
                        contentId,
                        feedMode,
                        playerName,
                        favoriteAndHistorySourceType,
                    )
                }
            }
    }
}
