package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

/**
 * 选手详情 UI 事件。
 */
sealed interface PlayerProfileUiEvent : UiEvent {
    /** 进入页面。 */
    data object Enter : PlayerProfileUiEvent

    /** 返回上一页。 */
    data object BackClick : PlayerProfileUiEvent

    /** 查看最佳排名入口点击。 */
    data object BestRankClick : PlayerProfileUiEvent

    /** 选择年份。 */
    data class SelectYear(val year: Int) : PlayerProfileUiEvent

    /** 切换年份菜单显隐。 */
    data object ToggleYearMenu : PlayerProfileUiEvent

    /** 关闭年份菜单。 */
    data object DismissYearMenu : PlayerProfileUiEvent

    /** 上一年。 */
    data object PreviousYear : PlayerProfileUiEvent

    /** 下一年。 */
    data object NextYear : PlayerProfileUiEvent

    /** 选择赛事类型。 */
    data class SelectGameType(val type: PlayerGameType) : PlayerProfileUiEvent

    /** 关注按钮点击。 */
    data object FollowClick : PlayerProfileUiEvent

    /** 关注引导取消。 */
    data object FollowHintCancelled : PlayerProfileUiEvent

    /** 关注引导确认。 */
    data object FollowConfirmed : PlayerProfileUiEvent

    /** PK 按钮点击。 */
    data object PkClick : PlayerProfileUiEvent

    /** 点击选手。 */
    data class PlayerClick(val playerId: String) : PlayerProfileUiEvent

    /** 点击赛程列表项。 */
    data class ScheduleMatchClicked(
        val matchId: String,
        val autoPlayReplay: Boolean = false,
        val autoPlayLive: Boolean = false,
    ) : PlayerProfileUiEvent

    /** 点击赛程 Tab 预约按钮。 */
    data class ScheduleReservationClicked(val matchId: String) : PlayerProfileUiEvent

    /** 赛程搜索关键字变化。 */
    data class ScheduleSearchQueryChanged(val query: String) : PlayerProfileUiEvent

    /** 刷新赛程列表。 */
    data object ScheduleRefresh : PlayerProfileUiEvent

    /** 赛程首屏失败后重试加载。 */
    data object ScheduleRetryInitial : PlayerProfileUiEvent

    /** 赛程加载更多失败后重试。 */
    data object ScheduleRetryLoadMore : PlayerProfileUiEvent

    /** 赛程加载更多（分页） */
    data object ScheduleLoadMore : PlayerProfileUiEvent

    /** 赛程列表项曝光统计事件。 */
    data class ScheduleMatchExposed(
        val matchId: String,
        val exposureDurationSec: Int,
    ) : PlayerProfileUiEvent

    /** 资讯条目点击。 */
    data class NewsClick(
        val newsId: String,
        val contentType: Int,
    ) : PlayerProfileUiEvent

    /** 当前比赛点击。 */
    data class CurrentMatchClick(val autoPlayLive: Boolean = false) : PlayerProfileUiEvent

    /** 当前比赛曝光统计事件。 */
    data class CurrentMatchExposed(val exposureDurationSec: Int) : PlayerProfileUiEvent

    /** 重试当前比赛数据。 */
    data object RetryCurrentMatch : PlayerProfileUiEvent

    /** 重试个人成绩与基础信息。 */
    data object RetryStats : PlayerProfileUiEvent

    /** 重试整页首屏。 */
    data object RetryPage : PlayerProfileUiEvent

    /** Tab 对用户可见。 */
    data class TabVisible(val tab: PlayerProfileTab) : PlayerProfileUiEvent

    /** 资讯列表项曝光统计事件。 */
    data class NewsExposed(
        val newsId: String,
        val exposureDurationSec: Int,
    ) : PlayerProfileUiEvent

    /** 资讯列表重试首屏。 */
    data object NewsRetryInitial : PlayerProfileUiEvent

    /** 资讯列表加载更多。 */
    data object NewsLoadMore : PlayerProfileUiEvent

    /** 资讯列表加载更多失败重试。 */
    data object NewsRetryLoadMore : PlayerProfileUiEvent

    /** 刷新动态。 */
    data object RefreshDynamics : PlayerProfileUiEvent

    /** 订阅引导取消。 */
    data object SubscribeHintCancelled : PlayerProfileUiEvent

    /** 订阅引导确认。 */
    data object SubscribeHintConfirmed : PlayerProfileUiEvent
}
