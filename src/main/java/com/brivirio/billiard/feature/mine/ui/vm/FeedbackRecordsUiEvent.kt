/*
 * User actions on the feedback records list; each is mapped by FeedbackRecordsViewModel.onEvent to
 * one of its paged-list base operations: enter, refresh, next page or a retry.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface FeedbackRecordsUiEvent : UiEvent {
    /** 进入列表页。 */
    data object Enter : FeedbackRecordsUiEvent
    /** 下拉刷新（我的反馈）。 */
    data object OnRefresh : FeedbackRecordsUiEvent

    /** 触底加载下一页。 */
    data object LoadMore : FeedbackRecordsUiEvent

    /** 首次加载失败后点击重试。 */
    data object RetryInitial : FeedbackRecordsUiEvent

    /** 触底加载失败后点击重试。 */
    data object RetryLoadMore : FeedbackRecordsUiEvent
}
