/*
 * Holds fixed sizes for the player info page: title and row heights, the label width, and honor
 * row spacing, with the result column kept between 48 and 112 dp.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.unit.dp

/**
 * 球员信息页布局常量。
 */
internal object InfoLayout {
    val basicTitleHeight = 40.dp
    val honorTitleHeight = 40.dp
    val BasicRowHeight = 40.dp
    val basicLabelWidth = 94.dp
    val honorRowMinHeight = 64.dp
    val HonorContentVerticalPadding = 4.dp
    val honorTextVerticalGap = 4.dp
    val HonorTextResultGap = 24.dp
    val HonorResultMinWidth = 48.dp
    val HonorResultMaxWidth = 112.dp
    val honorEmptyHeight = 120.dp
}
