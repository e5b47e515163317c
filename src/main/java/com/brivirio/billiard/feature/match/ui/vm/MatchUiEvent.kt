/*
 * Defines the closed set of user intents the match screen can emit as UiEvent values, so a handler
 * can branch on them exhaustively with `when` and must handle any case added here. Singletons
 * carry no data, while data classes carry ids, indexes or tabs and compare by value.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

/**
 * sealed interface — 赛事页所有 UI 意图。
 *
 * data object：无参事件；data class：携带 matchId 等参数的事件。
 */
sealed interface MatchUiEvent : UiEvent {
    // ===== 生命周期 =====
    /** 进入页面 */
    data object Enter : MatchUiEvent
    /** 进入页面并直接切到指定 Tab */
    data class EnterWithTab(val tab: MatchTab) : MatchUiEvent

    data class SelectTab(val tab: MatchTab) : MatchUiEvent

    // ===== 速览 Tab =====
    data object RefreshToToday : MatchUiEvent
    /** MatchCard 曝光完成 */
    data class MatchExposed(val matchId: String, val exposureDurationSec: Int) : MatchUiEvent
    /** 点击赛事 */
    data class MatchClicked(val matchId: String, val playMediaDirectly: Boolean = false) : MatchUiEvent

    // ===== 全部赛程 Tab =====
    data class SelectPlatform(val index: Int) : MatchUiEvent
    data object TogglePlatformFilter : MatchUiEvent
    data object LoadEarlier : MatchUiEvent
    data object LoadLater : MatchUiEvent
    /**
     * Two toggles with the same key are equal, since a data class compares by key alone.
     */
    data class ToggleGroupExpand(val key: String) : MatchUiEvent
    /**
     * Each retry is a separate event per load direction, with no parameters.
     */
    data object RetryEarlier : MatchUiEvent
    data object RetryLater : MatchUiEvent
    data object RetryInitial : MatchUiEvent

    // 共享的操作点击
    data class LiveClicked(val matchId: String) : MatchUiEvent
    data class ReplayClicked(val matchId: String) : MatchUiEvent
    data class ReservationClicked(val matchId: String) : MatchUiEvent
    /**
     * Unlike the other shared clicks, this one carries a player id, not a match id.
     */
    data class PlayerClicked(val playerId: String) : MatchUiEvent

    // 订阅提示弹层
    data object SubscribeHintConfirmed : MatchUiEvent
    data object SubscribeHintCancelled : MatchUiEvent
}
