package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.unit.dp

/**
 * 推送设置页与弹层的固定尺寸。
 */
private object PushSettingsLayout {
    val RowHeight = 50.dp
    val SwitchWidth = 45.dp
    val SwitchHeight = 28.dp
    /**
     * A 21dp thumb in a 28dp-high switch leaves 3.5dp above and below.
     */
    val SwitchThumbSize = 21.dp
    val SheetTitleHeight = 48.dp
    val SheetOptionHeight = 50.dp
    val SheetCancelHeight = 48.dp
}
