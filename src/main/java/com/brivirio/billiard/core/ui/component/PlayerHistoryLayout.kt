/*
 * Fixed Dp sizes for player history rows, kept apart from MatchItemLayout's values.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.unit.dp

internal object PlayerHistoryLayout {
    val monthHeaderHeight = 28.dp
    val dateColumnWidth = 40.dp
    val centerColumnWidth = 108.dp
    val avatarSize = 32.dp
    val statusPillHeight = 20.dp
}
