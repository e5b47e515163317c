package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 直播源选择底部抽屉尺寸与固定样式常量。
 */
internal object MatchLiveSourceSheetLayout {
    /** 底部抽屉阴影高度。 */
    val SheetElevation = 0.dp

    /** 顶部标题区高度。 */
    val TitleHeight = 36.dp

    /** 标题右侧关闭按钮尺寸。 */
    val CloseSize = 28.dp

    /** 单个直播源选项行高度。 */
    val SourceHeight = 68.dp

    /** 分割线高度。 */
    val DividerHeight = 1.dp

    /** 底部取消按钮高度。 */
    val CancelHeight = 44.dp

    /** 底部取消按钮描边宽度。 */
    val CancelBorderWidth = 1.dp

    /** 一级文字色。 */
    val PrimaryTextColor = Color(0xFF000000)

    /** 二级文字色。 */
    val SecondaryTextColor = Color(0xFF98A6A3)

    /** 分割线色。 */
    val DividerColor = Color(0xFFE7E7E7)

    /** 取消按钮描边色。 */
    val CancelBorderColor = Color(0xFFD4DDDA)

    /** 模态遮罩颜色。 */
    val ScrimColor = Color(0x4D2A302F)
}
