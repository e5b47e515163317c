/*
 * Fixed positions, sizes and colors for the splash and onboarding screens. Every X, Y, width and
 * height is in dp inside a 390 by 844 design frame.
 */
package com.brivirio.billiard.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object LaunchLayout {
    /**
     * Reference frame size. The offsets below are measured from its top-left corner.
     */
    val designWidth = 390.dp
    val designHeight = 844.dp

    val splashLogoX = 125.dp
    val splashLogoY = 174.dp
    val splashLogoWidth = 140.dp
    val splashLogoHeight = 140.dp
    val splashTitleX = 135.dp
    val splashTitleY = 324.dp
    val splashTitleWidth = 120.dp
    val splashTitleHeight = 32.dp
    val sloganColor = Color(0xFF9E9E9E)

    /**
     * The skip button spans 310 to 362 dp, which leaves 28 dp on the right of the 390 dp frame.
     */
    val skipX = 310.dp
    val skipY = 44.dp
    val skipWidth = 52.dp
    val skipHeight = 32.dp
    val skipRadius = 16.dp
    val skipBackground = Color(0xFFFFFFFF)
    /**
     * This alpha is kept apart from skipBackground, which is opaque white.
     */
    const val skipBackgroundAlpha = 0.3f

    val artworkX = 10.dp
    val artworkY = 139.dp
    val artworkWidth = 370.dp
    val artworkHeight = 380.dp

    val tagX = 121.dp
    val tagY = 542.dp
    val tagWidth = 149.5.dp
    val tagHeight = 31.dp
    /**
     * These are the same 149.5 by 31 size as tagWidth and tagHeight, given as plain floats. Keep
     * both pairs in step.
     */
    const val tagDesignWidth = 149.5f
    const val tagDesignHeight = 31f
    val tagTextWidth = 101.dp
    val tagTextHeight = 24.dp
    val tagFrontColor = Color(0xFF1F8C44)
    val tagBackColor = Color(0xFF60AD7B)

    val titleX = 64.dp
    val titleY = 578.dp
    val titleWidth = 262.dp
    val titleHeight = 42.dp
    val descriptionX = 50.dp
    val descriptionY = 620.dp
    val descriptionWidth = 320.dp
    val descriptionHeight = 26.dp
    val contentTextColor = Color.Black

    /**
     * indicatorWidth 56 equals 2 × indicatorStep plus indicatorDotSize, which is the span of three
     * 8 dp dots spaced 24 dp apart.
     */
    val indicatorX = 168.dp
    val indicatorY = 676.dp
    val indicatorWidth = 56.dp
    val indicatorDotSize = 8.dp
    val indicatorStep = 24.dp

    /**
     * The button covers 16 to 374 dp, giving equal 16 dp margins on each side of the 390 dp frame.
     */
    val buttonX = 16.dp
    val buttonY = 720.dp
    val buttonWidth = 358.dp
    val buttonHeight = 48.dp
    val buttonRadius = 12.dp
}
