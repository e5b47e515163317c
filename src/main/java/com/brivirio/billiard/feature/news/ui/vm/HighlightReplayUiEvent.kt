package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

/** 高光复盘页 UI 事件。 */
sealed interface HighlightReplayUiEvent : UiEvent {
    /** 页面进入。 */
    data object Enter : HighlightReplayUiEvent

    /** 下拉刷新。 */
    data object Refresh : HighlightReplayUiEvent

    /** 请求加载更多。 */
    data object LoadMore : HighlightReplayUiEvent

    /** 点击高光条目。*/
    data class ItemClicked(val matchId: String) : HighlightReplayUiEvent

    /** 首屏重试。 */
    data object RetryInitial : HighlightReplayUiEvent

    /** 加载更多重试。*/
    data object RetryLoadMore : HighlightReplayUiEvent

    /** 选择平台筛选项。*/
    data class PlatformSelected(val index: Int) : HighlightReplayUiEvent

    /** 切换平台筛选弹层。*/
    data object TogglePlatformFilter : HighlightReplayUiEvent

    /** 关闭平台筛选弹层。*/
    data object DismissPlatformFilter : HighlightReplayUiEvent

    /** 点击顶栏返回。*/
    data object BackClicked : HighlightReplayUiEvent
}
