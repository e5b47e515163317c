package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardPalette

/**
 * Fixed sizes and colors for the help center screen, kept together so that related values stay
 * consistent.
 */
internal object HelpCenterLayout {
    /**
     * These two keys must differ from each other and from any other key in the same list.
     */
    const val HeroKey = "help_hero"
    const val TopBarKey = "help_top_bar"

    val HeroTitleTopGap = 22.dp
    val HeroSubtitleTopGap = 8.dp
    val HeroQuestionIconWidth = 71.dp
    val HeroQuestionIconHeight = 69.dp
    val HeroQuestionIconTopPadding = 6.dp
    val HeroQuestionIconEndPadding = 8.dp
    val SearchTopGap = 16.dp
    val SearchHeight = 40.dp
    val SearchHorizontalPadding = 12.dp
    val SearchCornerRadius = 4.dp
    val SearchBottomGap = 32.dp
    val HeroHeight = 189.dp
    /**
     * The category card overlaps the hero by this amount; 189dp minus 42dp leaves 147dp of hero
     * above it.
     */
    val CategorySheetOverlap = 42.dp

    val CategoryCardRadius = 12.dp
    val CategoryCardHorizontalMargin = 16.dp
    val CategoryCardElevation = 6.dp
    val CategoryCardShadowPad = 10.dp
    val CategoryAreaHeight = 90.dp
    val CategoryTopPadding = 12.dp
    val CategoryBottomPadding = 16.dp
    val CategoryInnerHorizontalPadding = 8.dp
    val CategoryIconBoxSize = 36.dp
    val CategoryTextTopGap = 8.dp

    val SectionTitleHeight = 40.dp
    val SectionTitleTextHeight = 22.dp
    /**
     * The touch width is much wider than the arrow it holds (6dp gap plus 6dp arrow is 12dp).
     */
    val ViewAllTouchWidth = 87.dp
    val ViewAllArrowGap = 6.dp
    val ViewAllArrowWidth = 6.dp
    val ViewAllArrowHeight = 8.dp

    /**
     * The collapsed header is 9dp taller than the expanded one (59dp against 50dp).
     */
    val QuestionCollapsedHeaderHeight = 59.dp
    val QuestionExpandedHeaderHeight = 50.dp
    val QuestionEndPadding = 8.dp
    /**
     * This 18dp box contains the 10x6dp arrow.
     */
    val QuestionArrowBoxSize = 18.dp
    val QuestionArrowWidth = 10.dp
    val QuestionArrowHeight = 6.dp
    val AnswerBottomPadding = 10.dp

    val ContactHeight = 154.dp
    val ContactTopPadding = 19.dp
    val ContactBottomPadding = 16.dp
    val ContactLineGap = 8.dp

    val EmptyHeight = 240.dp
    val ContentHorizontalPadding = 16.dp
    val DividerHorizontalPadding = 8.dp
    val DividerHeight = 1.dp

    val HeaderColor = BilliardPalette.color12B978
    /**
     * This is the only color here taken from a literal rather than from BilliardPalette.
     */
    val HeroSecondaryTextColor = Color(0xFFE2E8E6)
    val SearchHintColor = BilliardPalette.gray999
    val CategoryLabelColor = BilliardPalette.gray666
    val ContactMutedColor = BilliardPalette.black
}
