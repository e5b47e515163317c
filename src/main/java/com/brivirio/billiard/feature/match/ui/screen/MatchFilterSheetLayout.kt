/*
 * Holds fixed dp sizes, sp text metrics and a selection background colour for a match filter
 * bottom sheet, gathered into one internal object so the sheet's layout values are defined
 * together.
 */
package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object MatchFilterSheetLayout {
    val sheetRadius = 24.dp
    val sheetElevation = 0.dp
    val bottomPadding = 16.dp

    val titleVerticalPadding = 16.dp

    val listHorizontalPadding = 16.dp

    val dividerHorizontalInset = 4.dp

    val rowHeight = 48.dp
    val rowSpacing = 8.dp
    val rowFontSize = 15.sp
    val rowLineHeight = 22.sp

    val selectedMargin = 4.dp
    val selectedCornerRadius = 8.dp
    val selectedBackground = Color(0xFFEAFBF5)

    val checkSize = 12.dp
}
