/*
 * Describes one radar axis: a string resource label, nullable display values, and non-null radar
 * values for each side.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.annotation.StringRes

internal data class PkRadarAxis(
    @StringRes val labelResId: Int,
    /** 左右两侧的展示值，可为 null。 */
    val leftDisplay: Float?,
    val rightDisplay: Float?,
    val leftRadar: Float,
    val rightRadar: Float,
)
