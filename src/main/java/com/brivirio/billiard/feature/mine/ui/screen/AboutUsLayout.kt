/*
 * Fixed sizes, spacings and text metrics for the About Us screen, kept in one object so the layout
 * reads every dimension from a single place.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object AboutUsLayout {
    val topContentSpacing: Dp = 69.dp
    val logoSize: Dp = 68.dp
    val logoToTitleSpacing: Dp = 12.dp
    val brandTitleMinHeight: Dp = 19.dp
    val brandTitleSize: TextUnit = 24.sp
    val titleToDescriptionSpacing: Dp = 32.dp
    val descriptionMinHeight: Dp = 60.dp
    val descriptionLineHeight: TextUnit = 19.6.sp
    val descriptionToVersionSpacing: Dp = 8.dp
    val versionMinHeight: Dp = 18.dp
    val versionUpdateDotSpacing: Dp = 4.dp
    val versionUpdateDotSize: Dp = 6.dp
    val versionToDetailsSpacing: Dp = 168.dp
    val letterSpacing: TextUnit = 0.sp
    val licenseDialogMaxWidth: Dp = 360.dp
    /**
     * As a width-to-height ratio, an image 360dp wide comes out about 262dp tall.
     */
    const val licenseImageAspectRatio = 1.3723849f
}
