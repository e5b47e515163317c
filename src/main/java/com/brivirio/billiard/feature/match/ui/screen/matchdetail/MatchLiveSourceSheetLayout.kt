package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 直播源选择底部抽屉尺寸与固定样式常量。
 */
internal object MatchLiveSourceSheetLayout {
    /** 底部抽屉阴影高度。 */
    val sheetElevation = 0.dp

    /** 顶部标题区高度。 */
    val titleHeight = 36.dp

    /** 标题右侧关闭按钮尺寸。 */
    val closeSize = 28.dp

    /** 单个直播源选项行高度。 */
    val sourceHeight = 68.dp

    /** 分割线高度。 */
    val dividerHeight = 1.dp

    /** 底部取消按钮高度。 */
    val cancelHeight = 44.dp

    /** 底部取消按钮描边宽度。 */
    val cancelBorderWidth = 1.dp

    /** 一级文字色。 */
    val primaryTextColor = Color(0xFF000000)

    /** 二级文字色。 */
    val secondaryTextColor = Color(0xFF98A6A3)

    /** 分割线色。 */
    val dividerColor = Color(0xFFE7E7E7)

    /** 取消按钮描边色。 */
    val cancelBorderColor = Color(0xFFD4DDDA)

    /** 模态遮罩颜色。 */
    val scrimColor = Color(0x4D2A302F)
}
