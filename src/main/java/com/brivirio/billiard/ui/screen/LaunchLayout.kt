package com.brivirio.billiard.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Positions and sizes from a 390 x 844 dp design frame; every X and Y is an offset inside
 * DesignWidth x DesignHeight.
 */
private object LaunchLayout {
    val DesignWidth = 390.dp
    val DesignHeight = 844.dp

    val SplashLogoX = 125.dp
    val SplashLogoY = 174.dp
    val SplashLogoWidth = 140.dp
    val SplashLogoHeight = 140.dp
    val SplashTitleX = 135.dp
    val SplashTitleY = 324.dp
    val SplashTitleWidth = 120.dp
    val SplashTitleHeight = 32.dp
    val SloganColor = Color(0xFF9E9E9E)

    val SkipX = 310.dp
    val SkipY = 44.dp
    val SkipWidth = 52.dp
    val SkipHeight = 32.dp
    val SkipRadius = 16.dp
    val SkipBackground = Color(0xFFFFFFFF)
    const val SkipBackgroundAlpha = 0.3f

    val ArtworkX = 10.dp
    val ArtworkY = 139.dp
    val ArtworkWidth = 370.dp
    val ArtworkHeight = 380.dp

    val TagX = 121.dp
    val TagY = 542.dp
    val TagWidth = 149.5.dp
    val TagHeight = 31.dp
    /**
     * Same values as TagWidth and TagHeight as plain floats for unitless use; change both pairs
     * together.
     */
    const val TagDesignWidth = 149.5f
    const val TagDesignHeight = 31f
    val TagTextWidth = 101.dp
    val TagTextHeight = 24.dp
    val TagFrontColor = Color(0xFF1F8C44)
    val TagBackColor = Color(0xFF60AD7B)

    val TitleX = 64.dp
    val TitleY = 578.dp
    val TitleWidth = 262.dp
    val TitleHeight = 42.dp
    val DescriptionX = 50.dp
    val DescriptionY = 620.dp
    val DescriptionWidth = 320.dp
    val DescriptionHeight = 26.dp
    val ContentTextColor = Color.Black

    val IndicatorX = 168.dp
    val IndicatorY = 676.dp
    /**
     * 2 × 24 + 8 = 56, so exactly three dots spaced by IndicatorStep fit.
     */
    val IndicatorWidth = 56.dp
    val IndicatorDotSize = 8.dp
    val IndicatorStep = 24.dp

    val ButtonX = 16.dp
    val ButtonY = 720.dp
    /**
     * 16 + 358 = 374, leaving a 16 dp margin on each side of the 390 dp frame.
     */
    val ButtonWidth = 358.dp
    val ButtonHeight = 48.dp
    val ButtonRadius = 12.dp
}
