package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object AboutUsLayout {
    val TopContentSpacing: Dp = 69.dp
    val LogoSize: Dp = 68.dp
    val LogoToTitleSpacing: Dp = 12.dp
    val BrandTitleMinHeight: Dp = 19.dp
    val BrandTitleSize: TextUnit = 24.sp
    val TitleToDescriptionSpacing: Dp = 32.dp
    val DescriptionMinHeight: Dp = 60.dp
    val DescriptionLineHeight: TextUnit = 19.6.sp
    val DescriptionToVersionSpacing: Dp = 8.dp
    val VersionMinHeight: Dp = 18.dp
    val VersionUpdateDotSpacing: Dp = 4.dp
    val VersionUpdateDotSize: Dp = 6.dp
    val VersionToDetailsSpacing: Dp = 168.dp
    val LetterSpacing: TextUnit = 0.sp
    val LicenseDialogMaxWidth: Dp = 360.dp
    /**
     * Width divided by height of the license image; at the 360dp maximum width the image is about
     * 262dp tall.
     */
    const val LicenseImageAspectRatio = 1.3723849f
}
