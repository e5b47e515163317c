/*
 * Loads the first page of the feed tab the player is switching to and installs it as that tab's
 * fresh session. Type 0 tabs read from the favorite source, and other types read from the
 * cursor-paged feed. On success the rebuilt session is stored, applied with an epoch bump, and the
 * switching flag is cleared; comments then load if the page had items. On failure paging is
 * disabled in both directions, loading stops on the target tab key, a toast is sent, and the
 * switching flag is cleared.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.news.R

internal suspend fun VideoPlayerViewModel.switchFeedTabLoad(
    target: VideoFeedTabSession,
    tabKey: String
) {
    // Tab type 0 is the favorites tab; every other type is a cursor-paged list feed.
    when {
                        target.tab.tabType != 0 -> {
                            // A null cursor and an empty exclusion list ask for the feed from its
                            // start. The page size of 10 is written inline here.
                            when (
                                val result = repository.loadVideoFeedCursorPage(
                                    tabType = target.tab.tabType,
                                    secondaryCategoryId = target.tab.secondaryCategoryId,
                                    nextCursor = null,
                                    excludeContentIds = emptyList(),
                                    pageSize = 10
                                )
                            ) {
                                is AppResult.Success -> {
                                    val page = result.value
                                    val items = page.items.map { it.toVideoUiItem() }
                                    val ui = PagedListUiState(items = items)
                                    // The cursor feed only pages forward from a first page, so
                                    // backward loading is switched off.
                                    canLoadMoreVideos = page.hasMore
                                    canLoadPreviousVideos = false
                                    // The copy replaces all of the tab's paging state. Position
                                    // returns to the first video, and saved playback progress per
                                    // content id is dropped.
                                    val updated = target.copy(
                                        videos = ui,
                                        currentIndex = 0,
                                        feedToken = page.feedToken,
                                        nextCursor = page.nextCursor,
                                        hasMore = page.hasMore,
                                        hasPrevious = false,
                                        progressByContentId = emptyMap(),
                                        initialized = true
                                    )
                                    // The session is stored before it is applied, so the store
                                    // already holds the new page while applyFeedSession runs.
                                    feedSessionStore.put(updated)
                                    applyFeedSession(
                                        session = updated,
                                        bumpEpoch = true
                                    )
                                    // The switching flag is cleared only after the session is
                                    // applied, so it stays set throughout applyFeedSession.
                                    isSwitchingFeedTab = false
                                    // An empty first page leaves no video at index 0, so no
                                    // comment request is made.
                                    if (items.isNotEmpty()) {
                                        loadCommentsForCurrent()
                                    }
                                }

                                is AppResult.Failure -> {
                                    // No page was loaded, so there is no position to continue from
                                    // and paging is disabled in both directions.
                                    canLoadMoreVideos = false
                                    canLoadPreviousVideos = false
                                    // activeFeedTabKey moves to the requested tab even though its
                                    // load failed. The stored session for that tab is left
                                    // untouched.
                                    setState {
                                        copy(
                                            loading = false,
                                            activeFeedTabKey = tabKey
                                        )
                                    }
                                    // A business message from the server is shown as it is when
                                    // present. Otherwise the generic operation-failed string
                                    // resource is used.
                                    sendEffect(
                                        result.error.userFacingBizMessageOrNull()
                                            ?.let { VideoPlayerUiEffect.ShowToastMessage(it) }
                                            ?: VideoPlayerUiEffect.ShowToastRes(R.string.news_operation_failed)
                                    )
                                    isSwitchingFeedTab = false
                                }
                            }
                        }

                        else -> {
                            // The favorites tab uses the favorite-and-history source with
                            // sourceType "favorite", a null content id and 10 items.
                            when (
                                val result = repository.loadVideoFavoriteAndHistoryPage(
                                    sourceType = "favorite",
                                    contentId = null,
                                    pageSize = 10
                                )
                            ) {
                                is AppResult.Success -> {
                                    val page = result.value
                                    val items = page.items.map { it.toVideoUiItem() }
                                    val ui = PagedListUiState(items = items)
                                    // This source reports hasPrevious as well as hasNext, so
                                    // backward paging can be enabled at once.
                                    canLoadMoreVideos = page.hasNext
                                    canLoadPreviousVideos = page.hasPrevious
                                    // Feed token and cursor are cleared because this source's
                                    // result supplies neither.
                                    val updated = target.copy(
                                        videos = ui,
                                        currentIndex = 0,
                                        feedToken = null,
                                        nextCursor = null,
                                        hasMore = page.hasNext,
                                        hasPrevious = page.hasPrevious,
                                        progressByContentId = emptyMap(),
                                        initialized = true
                                    )
                                    feedSessionStore.put(updated)
                                    applyFeedSession(
                                        session = updated,
                                        bumpEpoch = true
                                    )
                                    isSwitchingFeedTab = false
                                    if (items.isNotEmpty()) {
                                        loadCommentsForCurrent()
                                    }
                                }

                                is AppResult.Failure -> {
                                    // Same failure handling as the cursor-feed branch.
                                    canLoadMoreVideos = false
                                    canLoadPreviousVideos = false
                                    setState {
                                        copy(
                                            loading = false,
                                            activeFeedTabKey = tabKey
                                        )
                                    }
                                    sendEffect(
                                        result.error.userFacingBizMessageOrNull()
                                            ?.let { VideoPlayerUiEffect.ShowToastMessage(it) }
                                            ?: VideoPlayerUiEffect.ShowToastRes(R.string.news_operation_failed)
                                    )
                                    isSwitchingFeedTab = false
                                }
                            }
                        }
                    }
}
