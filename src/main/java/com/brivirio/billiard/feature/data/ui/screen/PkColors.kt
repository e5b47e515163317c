/*
 * Groups the PK comparison page colors, each taken from BilliardPalette.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.ui.theme.BilliardPalette

/** PK 对比页配色。 */
internal object PkColors {
    /**
     * HeaderGreen and LeftAccent use the same palette entry, so changing it recolors both.
     */
    val HeaderGreen = BilliardPalette.color12B978
    val LeftAccent = BilliardPalette.color12B978
    /**
     * The right side uses a separate entry so the two sides look different.
     */
    val RightAccent = BilliardPalette.colorFF7A2F

    /** 条形未填充部分的轨道色：灰色 F3F3F3。 */
    val BarTrack = BilliardPalette.colorF3F3F3
}
