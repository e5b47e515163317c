package com.brivirio.billiard.core.ui.theme

/**
 * Spacing and corner-radius token scales in dp.
 */
object BilliardDimensDefaults {
    /**
     * IntArray elements can be written, and a write changes the value every reader sees.
     */
    val SpacingDp: IntArray = intArrayOf(4, 8, 12, 16, 20, 24, 32, 40)

    val RadiusDp: IntArray = intArrayOf(0, 4, 8, 12, 16, 999)
}
