/*
 * Defines the app's text styles as one data class whose defaults mostly come from
 * billiardTextStyle, which sets line height to font size times the shared ratio in
 * BilliardTypographyDefaults, so a 16.sp style gets a 22.4.sp line height. Any of these styles can
 * be passed through asSingleLine to get tight one-line metrics, where line height equals font
 * size. The two custom font families are used only by numberH1 and titleH1.
 */
package com.brivirio.billiard.core.ui.theme

import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.brivirio.billiard.core.ui.R

/**
 * Every field has a default, so BilliardTypography() yields the full set and copy() can replace
 * single styles; numberH1 and titleH1 bypass billiardTextStyle, so they carry their own font
 * family and do not get the 1.4 line-height ratio.
 */
data class BilliardTypography(
    val h1: TextStyle = billiardTextStyle(FontWeight.Bold, 22.sp),
    val h2: TextStyle = billiardTextStyle(FontWeight.Bold, 20.sp),
    val titleModule: TextStyle = billiardTextStyle(FontWeight.Bold, 18.sp),
    val subtitle1: TextStyle = billiardTextStyle(FontWeight.SemiBold, 16.sp),
    val subtitle700: TextStyle = billiardTextStyle(FontWeight.Bold, 16.sp),
    val subtitle500: TextStyle = billiardTextStyle(FontWeight.Medium, 16.sp),
    val subtitle2: TextStyle = billiardTextStyle(FontWeight.SemiBold, 14.sp),
    val body0: TextStyle = billiardTextStyle(FontWeight.SemiBold, 16.sp),
    val body1: TextStyle = billiardTextStyle(FontWeight.Normal, 14.sp),
    val body2: TextStyle = billiardTextStyle(FontWeight.Normal, 14.sp),
    val caption: TextStyle = billiardTextStyle(FontWeight.Normal, 12.sp),
    val labelSmall: TextStyle = billiardTextStyle(FontWeight.Medium, 12.sp),
    val labelExtraSmall: TextStyle = billiardTextStyle(FontWeight.Normal, 10.sp),
    val labelExtraSmall500: TextStyle = billiardTextStyle(FontWeight.Normal, 10.sp),
    val superLabelExtraSmall500: TextStyle = billiardTextStyle(FontWeight.Normal, 10.sp),
    val superLabelExtraSmall: TextStyle = billiardTextStyle(FontWeight.Normal, 10.sp),
    val numberH1: TextStyle = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = BilliardNumberFontFamily),
    val titleH1: TextStyle = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = BilliardTitleFontFamily, lineHeight = 10.sp)
)

/**
 * Two faces of one family: Bold requests resolve to outfit_bold, and Compose matches other weights
 * against outfit_regular.
 */
val BilliardNumberFontFamily = FontFamily(Font(R.font.outfit_regular), Font(R.font.outfit_bold, FontWeight.Bold))

val BilliardTitleFontFamily = FontFamily(Font(R.font.youshe_title_black))

/** Multi-line text style: line height is the size times MULTI_LINE_HEIGHT_RATIO. */
fun billiardTextStyle(weight: FontWeight, size: TextUnit): TextStyle =
    TextStyle(fontWeight = weight, fontSize = size, lineHeight = size * BilliardTypographyDefaults.MULTI_LINE_HEIGHT_RATIO)

/** Single-line metrics: line height equals the font size, centred and trimmed, no font padding. */
fun TextStyle.asSingleLine(): TextStyle = copy(
    lineHeight = fontSize,
    lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both),
    platformStyle = PlatformTextStyle(includeFontPadding = false),
)

/**
 * This function and the extension above both compile to a static method taking one TextStyle in
 * the same file class, so the JVM name is changed to keep their signatures apart.
 */
@JvmName("singleLineOf")
fun asSingleLine(style: TextStyle): TextStyle = style.asSingleLine()
