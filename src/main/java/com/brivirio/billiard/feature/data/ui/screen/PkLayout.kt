/*
 * Holds the fixed offsets and sizes for the player PK screen's picker, VS badge and radar labels.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.unit.dp

internal object PkLayout {
    val PickerTopInset = 266.dp
    val VsSize = 48.dp
    val VsTopInset = 10.dp
    val VsDividerWidth = 20.dp
    val VsDividerBottomInset = 8.dp
    val TitleGradientExtra = 28.dp
    val RadarLabelBottomShift = 14.dp
}
