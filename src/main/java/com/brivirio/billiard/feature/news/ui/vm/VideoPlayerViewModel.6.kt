package com.brivirio.billiard.feature.news.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.text.takeUtf16Text
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.news.R
import kotlinx.coroutines.launch

class VideoPlayerViewModel : MviViewModel<VideoPlayerUiState, VideoPlayerUiEvent, VideoPlayerUiEffect>(
    VideoPlayerUiState()
) {
    companion object {
        private const val COMMENT_REPLY_MAX_LENGTH = 300
        private const val COMMENTS_PAGE_SIZE = 10
    }

    // Reloads the first comments page and puts newly posted top-level comments in front of the
    // current list, but only while the same video is still shown.
    private suspend fun syncLatestCommentsToTop(contentId: String) {
        when (val result = loadCommentsPage(
            contentId,
            1,
            COMMENTS_PAGE_SIZE,
            applyCommentCount = false,
            syncLatestOnCountIncrease = false
        )) {
            is AppResult.Success -> setState {
                // The load suspends, so the user may have switched videos by now; a page for
                // another video is dropped.
                if (videos.items.getOrNull(currentIndex)?.id != contentId) return@setState this
                val merged = prependNewTopLevelComments(commentsPaging.items, result.value.items)
                // Returning the same state when the ids are unchanged avoids emitting an identical
                // list.
                if (merged.size == commentsPaging.items.size &&
                    merged.map { it.id } == commentsPaging.items.map { it.id }
                ) {
                    this
                } else {
                    copy(commentsPaging = commentsPaging.copy(items = merged))
                }
            }
            is AppResult.Failure -> Unit
        }
    }

    private fun applyContentCommentCount(contentId: String, commentCount: Int) {
        val index = state.value.videos.items.indexOfFirst { it.id == contentId }
        if (index < 0) return
        // Negative counts are stored as 0.
        val safeCount = commentCount.coerceAtLeast(0)
        // An unchanged count skips the state update.
        if (state.value.videos.items[index].commentCount == safeCount) return
        setState {
            val items = videos.items.toMutableList()
            items[index] = items[index].copy(commentCount = safeCount)
            copy(videos = videos.copy(items = items))
        }
    }

    private fun updateCommentDraft(text: String) {
        val safeText = text.takeUtf16Text(COMMENT_REPLY_MAX_LENGTH)
        setState { copy(commentDraft = safeText) }
        // The truncated draft is still kept; the toast only explains that text past the limit was
        // cut.
        if (safeText != text) {
            // sendEffect is called inside a coroutine here.
            viewModelScope.launch {
                sendEffect(VideoPlayerUiEffect.ShowToastRes(R.string.news_comment_reply_too_long))
            }
        }
    }
}
