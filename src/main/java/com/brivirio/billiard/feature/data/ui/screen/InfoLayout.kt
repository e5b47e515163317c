package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.unit.dp

/**
 * 球员信息页布局常量。
 */
internal object InfoLayout {
    val BasicTitleHeight = 40.dp
    val HonorTitleHeight = 40.dp
    val BasicRowHeight = 40.dp
    val BasicLabelWidth = 94.dp
    val HonorRowMinHeight = 64.dp
    /**
     * Honor rows grow past 64dp when the text needs more room.
     */
    val HonorContentVerticalPadding = 4.dp
    val HonorTextVerticalGap = 4.dp
    val HonorTextResultGap = 24.dp
    val HonorResultMinWidth = 48.dp
    val HonorResultMaxWidth = 112.dp
    val HonorEmptyHeight = 120.dp
}
