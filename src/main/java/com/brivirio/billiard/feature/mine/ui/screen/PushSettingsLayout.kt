/*
 * Exposes these dimensions as vals on one object, so screens share values instead of repeating dp
 * literals.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.unit.dp

/**
 * 推送设置页与弹层的固定尺寸。
 */
internal object PushSettingsLayout {
    val rowHeight = 50.dp
    val switchWidth = 45.dp
    val switchHeight = 28.dp
    val switchThumbSize = 21.dp
    val sheetTitleHeight = 48.dp
    val sheetOptionHeight = 50.dp
    val sheetCancelHeight = 48.dp
}
