/*
 * Holds shared typography numbers: the line-height ratio billiardTextStyle multiplies by, and a
 * scale of sp sizes.
 */
package com.brivirio.billiard.core.ui.theme

object BilliardTypographyDefaults {
    const val MULTI_LINE_HEIGHT_RATIO = 1.4f

    val fontSizesSp = intArrayOf(10, 12, 14, 16, 18, 20, 22)
}
