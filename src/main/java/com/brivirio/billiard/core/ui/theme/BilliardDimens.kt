/*
 * Holds one set of Compose Dp sizes for spacing, corner radii, offsets and icons, with every field
 * defaulted so that a no-argument instance supplies the full scale.
 */
package com.brivirio.billiard.core.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Because this is a data class, copy can replace single sizes while keeping the rest, and equality
 * compares every field. Several names share a value, such as four spacings at 4.dp, so changing
 * one leaves the others as they are.
 */
data class BilliardDimens(
    val spacingNone: Dp = 0.dp,
    val spacingTiny: Dp = 4.dp,
    val spacingExtraSmall3: Dp = 4.dp,
    val spacingExtraSmall: Dp = 4.dp,
    val spacingExtraSmall4: Dp = 4.dp,
    val spacingSmall8: Dp = 8.dp,
    val spacingSmall: Dp = 6.dp,
    val spacingMedium: Dp = 12.dp,
    val spacingLarge14: Dp = 16.dp,
    val spacingLarge: Dp = 16.dp,
    val spacingLarge18: Dp = 20.dp,
    val spacingLarge20: Dp = 20.dp,
    val spacingExtraLarge: Dp = 24.dp,
    val spacingHuge: Dp = 32.dp,
    val spacingHuge40: Dp = 40.dp,

    val radiusNone: Dp = 0.dp,
    val radiusTiny: Dp = 4.dp,
    val radiusSmall: Dp = 4.dp,
    val radiusMedium6: Dp = 8.dp,
    val radiusMedium: Dp = 8.dp,
    val radiusLarge: Dp = 12.dp,
    val radiusExtraLarge: Dp = 16.dp,
    val radiusCircle: Dp = 999.dp,

    val offset2: Dp = 2.dp,
    val offset3: Dp = 3.dp,
    val offset4: Dp = 4.dp,
    val offset5: Dp = 5.dp,
    val offset6: Dp = 6.dp,
    val offset10: Dp = 10.dp,
    val offset14: Dp = 14.dp,
    val offset18: Dp = 18.dp,

    val iconTiny: Dp = 16.dp,
    val iconTiny18: Dp = 18.dp,
    val iconSmall: Dp = 20.dp,
    val iconMedium: Dp = 24.dp,
    val iconLarge: Dp = 32.dp,
    val iconExtraLarge: Dp = 48.dp
)
