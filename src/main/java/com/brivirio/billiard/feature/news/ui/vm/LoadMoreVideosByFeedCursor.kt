/*
 * Appends the next page of a tab's cursor-based video feed to the player's list. The repository is
 * asked for ten items after the session's cursor, excluding ids already shown, and any duplicates
 * that still come back are filtered out. The advanced cursor, token and list are saved into
 * feedSessionStore before the list is published to UI state. A failure leaves both the list and
 * the session unchanged and shows a toast, and both paths clear isLoadingMoreVideos.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.feature.news.R

internal suspend fun VideoPlayerViewModel.loadMoreVideosByFeedCursorPage(session: VideoFeedTabSession) {
        val videoTab = session.tab
        val excludeIds = state.value.videos.items.map { it.id }
        when (
            val result =
                repository.loadVideoFeedCursorPage(
                    tabType = videoTab.tabType,
                    secondaryCategoryId = videoTab.secondaryCategoryId,
                    feedToken = session.feedToken,
                    nextCursor = session.nextCursor,
                    excludeContentIds = excludeIds,
                    pageSize = 10,
                )
        ) {
            is AppResult.Success -> {
                val page = result.value
                val incoming = page.items.map { item -> item.toVideoUiItem() }
                // Drop videos that are already in the list.
                val existingIds = state.value.videos.items.map { it.id }.toSet()
                // State is read again after the suspending call, so videos added while the request
                // was in flight are also dropped. Example: a page of 10 with 3 already-known ids
                // appends 7.
                val newItems = incoming.filterNot { existingIds.contains(it.id) }
                canLoadMoreVideos = page.hasMore
                // Cursor paging here only moves forward, so backward loading is switched off and
                // the session is stored with hasPrevious false.
                canLoadPreviousVideos = false
                val nextVideos =
                    if (newItems.isEmpty()) {
                        state.value.videos
                    } else {
                        state.value.videos.copy(items = state.value.videos.items + newItems)
                    }
                if (newItems.isEmpty() && !page.hasMore) {
                    canLoadMoreVideos = false
                }
                // The feed token falls back to the session's own when the page carries none, and
                // currentIndex is taken from live state rather than from the session.
                feedSessionStore.put(
                    session.copy(
                        nextCursor = page.nextCursor,
                        feedToken = page.feedToken ?: session.feedToken,
                        videos = nextVideos,
                        currentIndex = state.value.currentIndex,
                        hasMore = page.hasMore,
                        hasPrevious = false,
                        initialized = true,
                    ),
                )
                // allVideosLoaded mirrors the inverse of page.hasMore, so the UI stops requesting
                // more once the server reports the end of the feed.
                setState {
                    copy(
                        videos = nextVideos,
                        allVideosLoaded = !canLoadMoreVideos,
                    )
                }
                isLoadingMoreVideos = false
                // Returns early because the flag is already cleared, so the reset below runs only
                // after a failure.
                return
            }
            is AppResult.Failure ->
                sendEffect(
                    result.error.userFacingBizMessageOrNull()
                        ?.let(VideoPlayerUiEffect::ShowToastMessage)
                        ?: VideoPlayerUiEffect.ShowToastRes(R.string.news_operation_failed),
                )
        }
        isLoadingMoreVideos = false
    }
