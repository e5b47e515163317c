package com.brivirio.billiard.feature.news.ui.vm

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.ConfigRepository
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.news.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.collections.getOrNull
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.launch

// Handlers for liking, favouriting, building the share link and sharing to a channel.
// Members used here but declared elsewhere in the class:
//   private fun updateCurrentItem(transform: (NewsUiItem) -> NewsUiItem)
//   private suspend fun sendEffect(effect: VideoPlayerUiEffect)
@HiltViewModel
class VideoPlayerViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val repository: DataRepository,
    private val configRepository: ConfigRepository
) : MviViewModel<VideoPlayerUiState, VideoPlayerUiEvent, VideoPlayerUiEffect>() {

    private fun toggleContentLike() {
        // Returns without doing anything when the list is empty or currentIndex points past its
        // end.
        val current = state.value.videos.items.getOrNull(state.value.currentIndex) ?: return
        if (state.value.likeInProgress) return
        val itemId = current.id
        viewModelScope.launch {
            setState { copy(likeInProgress = true) }
            val optimisticLiked = !current.isLiked
            // The count never goes below zero. For example, unliking with a count of 0 leaves it
            // at 0, while liking with a count of 5 shows 6.
            val optimisticCount = if (optimisticLiked) current.likeCount + 1 else (current.likeCount - 1).coerceAtLeast(0)
            updateCurrentItem { it.copy(isLiked = optimisticLiked, likeCount = optimisticCount) }
            setState { copy(likeInProgress = false) }
            when (val result = repository.toggleContentLike(itemId)) {
                is AppResult.Success -> {
                    // Only the liked flag comes from the server result, so the count keeps its
                    // optimistic value.
                    updateCurrentItem { it.copy(isLiked = result.value) }
                    setState { copy(contentActionChanged = true) }
                    sendEffect(VideoPlayerUiEffect.ShowToastRes(if (result.value) R.string.news_like_success else R.string.cancelled))
                }
                is AppResult.Failure -> {
                    // Roll back the optimistic update.
                    updateCurrentItem { it.copy(isLiked = !optimisticLiked, likeCount = current.likeCount) }
                    sendEffect(VideoPlayerUiEffect.ShowToastRes(R.string.news_comment_like_failed))
                }
            }
        }
    }

    private fun toggleFavorite() {
        // Returns without doing anything when there is no item at currentIndex.
        val current = state.value.videos.items.getOrNull(state.value.currentIndex) ?: return
        if (state.value.favoriteInProgress) return
        val itemId = current.id
        viewModelScope.launch {
            setState { copy(favoriteInProgress = true) }
            val optimisticFavorited = !current.isFavorited
            // The same clamp as for likes: a favourite count of 0 stays 0 on removal.
            val optimisticCount = if (optimisticFavorited) current.favoriteCount + 1 else (current.favoriteCount - 1).coerceAtLeast(0)
            updateCurrentItem { it.copy(isFavorited = optimisticFavorited, favoriteCount = optimisticCount) }
            setState { copy(favoriteInProgress = false) }
            when (val result = repository.toggleNewsFavorite(itemId)) {
                is AppResult.Success -> {
                    // The server result decides the flag, while the count stays optimistic.
                    updateCurrentItem { it.copy(isFavorited = result.value) }
                    setState { copy(contentActionChanged = true) }
                    if (result.value) {
                        UmengTrack.contentFavorite(itemId, "video", "全部")
                    } else {
                        UmengTrack.contentUnfavorite(itemId, "video", "全部")
                    }
                    sendEffect(VideoPlayerUiEffect.ShowToastRes(if (result.value) R.string.news_favorite_success else R.string.cancelled))
                }
                is AppResult.Failure -> {
                    // Roll back the optimistic update.
                    updateCurrentItem { it.copy(isFavorited = !optimisticFavorited, favoriteCount = current.favoriteCount) }
                    sendEffect(VideoPlayerUiEffect.ShowToastRes(R.string.news_favorite_failed))
                }
            }
        }
    }

    fun currentShareUrl(): String {
        // Returns an empty string when no share base is configured, so callers must handle "".
        val baseUrl = configRepository.getCurrentConfig()?.contentShareUrl.orEmpty()
        if (baseUrl.isBlank()) return ""
        val currentId = state.value.videos.items.getOrNull(state.value.currentIndex)?.id?.trim().orEmpty()
        if (currentId.isEmpty()) return ""
        // The base is used exactly as configured with the trimmed id appended. For example, an id
        // of " 42 " appends "42".
        return baseUrl + currentId
    }

    fun onShareChannelSelected(channel: String) {
        val normalizedChannel = channel.trim()
        // A blank channel or missing item sends no tracking event.
        if (normalizedChannel.isBlank()) return
        val currentId = state.value.videos.items.getOrNull(state.value.currentIndex)?.id?.trim().orEmpty()
        if (currentId.isBlank()) return
        // A blank sub-category falls back to the same literal the favourite events use.
        val subType = state.value.contentSubCategory.ifBlank { "全部" }
        UmengTrack.contentShare(currentId, "video", subType, normalizedChannel)
    }
}
