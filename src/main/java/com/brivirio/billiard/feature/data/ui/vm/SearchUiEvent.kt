package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

/**
 * 聚合搜索 UI 事件。
 */
sealed interface SearchUiEvent : UiEvent {
    /** 输入框内容变化 */
    data class QueryChanged(val query: String) : SearchUiEvent

    /** 点击历史记录关键词 */
    data class HistoryClicked(val keyword: String) : SearchUiEvent

    /** 历史记录单条删除 */
    data class DeleteHistoryClicked(val keyword: String) : SearchUiEvent

    /** 历史记录全部清除 */
    data object ClearHistoryClicked : SearchUiEvent

    /**
     * 筛选 Tab 切换。
     */
    data class FilterSelected(val filter: SearchFilter) : SearchUiEvent

    /**
     * 搜索输入框提交（IME Enter）。
     */
    data object Enter : SearchUiEvent

    /**
     * 比赛曝光上报。
     */
    data class BattleExposed(val matchId: String, val exposureDurationSec: Int) : SearchUiEvent

    /** 赛事曝光上报 */
    data class TournamentExposed(val tournamentId: String, val exposureDurationSec: Int) : SearchUiEvent

    /**
     * 返回/关闭搜索页。
     */
    data object BackClicked : SearchUiEvent

    /**
     * 点击搜索按钮。
     */
    data object SearchClicked : SearchUiEvent

    /**
     * 对战类型切换。
     */
    data class BattleTypeSelected(val battleType: SearchBattleType) : SearchUiEvent

    /**
     * 点击比赛卡片前往详情。
     */
    data class BattleClicked(
        val matchId: String,
        val autoPlayReplay: Boolean = false,
        val autoPlayLive: Boolean = false,
        val hasLive: Boolean = false,
    ) : SearchUiEvent

    /** 点击赛事卡片前往赛事详情 */
    data class TournamentClicked(val args: TournamentDataArgs) : SearchUiEvent

    /** 点击选手卡片前往选手详情 */
    data class PlayerClicked(val playerId: String) : SearchUiEvent

    /** 点击资讯卡前往详情 [newsId] */
    data class ArticleClicked(val newsId: String, val contentType: Int) : SearchUiEvent

    /** 点击视频卡前往详情 [contentId] */
    data class VideoClicked(val contentId: String) : SearchUiEvent

    /** 点击预约按钮 [matchId] */
    data class ReservationClicked(val matchId: String) : SearchUiEvent

    /** 订阅弱提示点击「去订阅」 */
    data object SubscribeHintConfirmed : SearchUiEvent

    /** 订阅弱提示点击「暂不」 */
    data object SubscribeHintCancelled : SearchUiEvent

    /** 上拉加载更多 */
    data object LoadMore : SearchUiEvent

    /** 推荐接口失败重试 */
    data object RetryRecommendations : SearchUiEvent

    /** 搜索接口失败重试 */
    data object RetrySearch : SearchUiEvent

    /** 重试分页加载 */
    data object RetryLoadMore : SearchUiEvent
}
