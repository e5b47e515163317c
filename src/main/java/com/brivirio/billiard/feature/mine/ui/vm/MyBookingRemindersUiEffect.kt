/*
 * One-shot side effects for a booking reminders screen: navigation to a match or a player, or a
 * toast carrying a resource ID and an optional override string.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface MyBookingRemindersUiEffect : UiEffect {
    /**
     * 跳转到比赛详情页；autoPlayReplay=true 表示同时自动进入回看。
     */
    data class OpenMatchDetail(
        val matchId: String,
        val hasLive: Boolean,
        val autoPlayReplay: Boolean = false
    ) : MyBookingRemindersUiEffect

    /** 跳转到球员详情页。 */
    data class OpenPlayerProfile(val playerId: String) : MyBookingRemindersUiEffect

    /** 通过资源 ID 展示 toast。 */
    data class ShowToast(
        val messageResId: Int,
        val messageOverride: String? = null
    ) : MyBookingRemindersUiEffect
}
