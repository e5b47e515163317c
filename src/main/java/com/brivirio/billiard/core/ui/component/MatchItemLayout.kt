/*
 * Holds the fixed Dp sizes and title line limits for match list rows. They come in separate sets
 * for expanded rows, search rows, avatars, the bell, status pills and markers. Callers read these
 * values directly.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 赛程列表条目的几何与间距（统一用 [Dp] 表达）。
 */
internal object MatchItemLayout {

    /**
     * 列表每条的高度，单位 dp。
     */
    val matchHeight = 118.dp

    /**
     * 元信息行的顶部偏移。
     */
    val metaTop = 16.dp

    val timeStart = 16.dp
    val expandedTimeWidth = 52.dp
    /**
     * The title starts right after the time column, at 16 + 52 = 68 dp, and the inset on the next
     * line reuses that value.
     */
    val expandedTitleStart = timeStart + expandedTimeWidth
    val expandedTitleHorizontalInset = expandedTitleStart
    val expandedMetaToPlayers = 12.dp
    val expandedPlayersToStatus = 8.dp
    val expandedStatusToBottom = 16.dp

    val searchTopPadding = 12.dp
    val searchDateToTitle = 4.dp
    val searchTitleToPlayers = 10.dp
    val searchPlayersToStatus = 8.dp
    val searchStatusToBottom = 12.dp
    const val ExpandedTitleMaxLines = 2
    const val SearchTitleMaxLines = 2

    /**
     * 球员头像行起始 y：从卡片顶部往下的 dp。
     */
    val playersTop = 45.dp

    /**
     * 头像直径 dp。
     */
    val avatarSize = 32.dp
    val compactCenterWidth = 80.dp
    val expandedCenterWidth = 80.dp

    val bellTouchTarget = 32.dp
    val bellWidth = 22.dp
    val bellHeight = 24.dp

    /**
     * The status row spans 89 to 107 dp, which leaves 11 dp at the bottom of the 118 dp row.
     */
    val statusTop = 89.dp
    val statusHeight = 18.dp
    val statusPillWidth = 62.dp
    val statusBorderWidth = 1.dp

    val platformMarkerSize = 8.dp
    val dotMarkerSize = 6.dp
    val dividerHeight = 1.dp
}
