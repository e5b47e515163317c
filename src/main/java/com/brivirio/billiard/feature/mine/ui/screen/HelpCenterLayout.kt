/*
 * Holds fixed sizes, two string keys and colors for the help center screen, grouped by section:
 * hero header with search box, category card, section title with view-all link, question rows,
 * contact block, empty state and dividers.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardPalette

internal object HelpCenterLayout {
    /**
     * Constant string keys for the hero and top bar entries.
     */
    const val heroKey = "help_hero"
    const val topBarKey = "help_top_bar"

    /**
     * Hero spacing and the question illustration size of 71 by 69 dp.
     */
    val heroTitleTopGap = 22.dp
    val heroSubtitleTopGap = 8.dp
    val heroQuestionIconWidth = 71.dp
    val heroQuestionIconHeight = 69.dp
    val heroQuestionIconTopPadding = 6.dp
    val heroQuestionIconEndPadding = 8.dp
    val searchTopGap = 16.dp
    val searchHeight = 40.dp
    val searchHorizontalPadding = 12.dp
    val searchCornerRadius = 4.dp
    val searchBottomGap = 32.dp
    val heroHeight = 189.dp
    val categorySheetOverlap = 42.dp

    /**
     * Category card shape, shadow and inner spacing.
     */
    val categoryCardRadius = 12.dp
    val categoryCardHorizontalMargin = 16.dp
    val categoryCardElevation = 6.dp
    val categoryCardShadowPad = 10.dp
    val categoryAreaHeight = 90.dp
    val categoryTopPadding = 12.dp
    val categoryBottomPadding = 16.dp
    val categoryInnerHorizontalPadding = 8.dp
    val categoryIconBoxSize = 36.dp
    val categoryTextTopGap = 8.dp

    val sectionTitleHeight = 40.dp
    val sectionTitleTextHeight = 22.dp
    val viewAllTouchWidth = 87.dp
    val viewAllArrowGap = 6.dp
    val viewAllArrowWidth = 6.dp
    val viewAllArrowHeight = 8.dp

    /**
     * A collapsed question header is 59 dp tall, 9 dp more than an expanded one at 50 dp.
     */
    val questionCollapsedHeaderHeight = 59.dp
    val questionExpandedHeaderHeight = 50.dp
    val questionEndPadding = 8.dp
    val questionArrowBoxSize = 18.dp
    val questionArrowWidth = 10.dp
    val questionArrowHeight = 6.dp
    val answerBottomPadding = 10.dp

    val contactHeight = 154.dp
    val contactTopPadding = 19.dp
    val contactBottomPadding = 16.dp
    val contactLineGap = 8.dp

    val emptyHeight = 240.dp
    val contentHorizontalPadding = 16.dp
    val dividerHorizontalPadding = 8.dp
    val dividerHeight = 1.dp

    /**
     * Only the secondary hero text color is a literal ARGB value; the rest come from the app
     * palette.
     */
    val headerColor = BilliardPalette.color12B978
    val heroSecondaryTextColor = Color(0xFFE2E8E6)
    val searchHintColor = BilliardPalette.gray999
    val categoryLabelColor = BilliardPalette.gray666
    val contactMutedColor = BilliardPalette.black
}
