/*
 * Fixed dp sizes and colors for the account deletion screen, grouped by section: notice text,
 * agreement check, warning, account info, verify row, submitted state, bottom buttons and loading
 * state. Composables read these values directly, so changing one changes every place that uses it.
 */
package com.brivirio.billiard.feature.auth.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object AccountDeletionLayout {
    // 页面左右主边距。
    val screenHorizontalPadding = 16.dp

    // 列表底部留白。
    val bottomContentPadding = 118.dp

    // 提交成功态的列表底部留白。
    val submittedBottomContentPadding = 170.dp

    // 注销须知标题的顶部边距。
    val noticeTitleTopPadding = 16.dp

    // 标题和段落之间的上下间距。
    val noticeParagraphTopSpacing = 21.dp
    /**
     * The space after a paragraph (39dp) is larger than the space before it (21dp).
     */
    val noticeParagraphBottomSpacing = 39.dp

    // 协议勾选行的顶部边距。
    val agreementTopPadding = 27.dp

    // 协议勾选框和协议文案之间的距离。
    val agreementIconSpacing = 4.dp

    // 警告区的顶部边距。
    val warningTopPadding = 16.dp

    // 警告图标尺寸、与文字的间距及描边宽度。
    val warningIconSize = 18.dp
    val warningIconSpacing = 8.dp
    val warningIconStroke = 1.8.dp
    /**
     * The warning dot uses a thicker stroke (2.6dp) than the icon outline (1.8dp).
     */
    val warningIconDotStroke = 2.6.dp

    // section 标签的上下内边距。
    val sectionLabelVerticalPadding = 20.dp

    // 账户信息行高度。
    val accountInfoRowHeight = 50.dp

    // 验证区的控件高度、按钮宽度、按钮间距和底部留白。
    val verifyControlHeight = 44.dp
    /**
     * The verify button and its gap take 96 + 8 = 104dp of the row width, both at the 44dp control
     * height.
     */
    val verifyButtonWidth = 96.dp
    val verifyButtonSpacing = 8.dp
    val verifySectionBottomPadding = 12.dp

    // 输入框圆角和水平内边距。
    val inputRadius = 8.dp
    val inputHorizontalPadding = 14.dp

    // 分隔线和描边的统一厚度。
    val hairlineBorderWidth = 1.dp

    // 提交成功态头部的顶部边距。
    val submittedHeaderTopPadding = 16.dp

    // 成功态说明的顶部间距和左右边距。
    val submittedDescTopSpacing = 8.dp
    val submittedDescHorizontalPadding = 35.dp

    // 结果行区域的顶部边距和单行高度。
    val resultRowsTopPadding = 32.dp

    /**
     * Matches accountInfoRowHeight, so result rows and account info rows are both 50dp tall.
     */
    val resultRowHeight = 50.dp

    // 成功图标尺寸、图标文字间距和对勾线宽。
    val successIconSize = 20.dp
    val successIconSpacing = 12.dp
    val successCheckStroke = 2.2.dp

    // 底部按钮的左右、底部内边距以及按钮间距。
    val bottomButtonHorizontalPadding = 16.dp
    /**
     * With bottomButtonHeight, the bottom buttons sit 48 + 28 = 76dp up from the lower edge.
     */
    val bottomButtonBottomPadding = 28.dp
    val bottomButtonSpacing = 12.dp

    // 底部按钮高度和圆角。
    val bottomButtonHeight = 48.dp
    /**
     * Uses the same 8dp corner as inputRadius.
     */
    val bottomButtonRadius = 8.dp

    // 按钮内容内边距。
    val buttonContentPadding = 0.dp

    // 按钮 loading 圈大小、线宽和与文字的间距。
    val buttonLoadingSize = 18.dp
    val buttonLoadingStroke = 2.dp
    val buttonLoadingTextSpacing = 8.dp

    // 勾选圆圈的尺寸、描边和对勾线宽。
    val checkCircleSize = 16.dp
    val checkCircleBorderWidth = 1.dp
    /**
     * The check mark stroke (1.7dp) is heavier than the 1dp circle border.
     */
    val checkMarkStroke = 1.7.dp

    // 危险、未勾选和禁用状态的颜色。
    val dangerColor = Color(0xFFF42A42)
    /**
     * These colors are ARGB hex with an FF alpha, so each is fully opaque.
     */
    val uncheckedCircleColor = Color(0xFFA8C8BF)
    val disabledButtonBackground = Color(0xFFD9E2DE)
    val disabledButtonContent = Color(0xFF98A6A3)
}
