/*
 * Fixed heights for the auth sheet in portrait and landscape, including wechatComplete variants,
 * plus its scrim alpha.
 */
package com.brivirio.billiard.feature.auth.ui.screen

import androidx.compose.ui.unit.dp

internal object AuthSheetLayout {
    val portraitHeight = 529.dp
    val landscapeHeight = 390.dp
    val wechatCompletePortraitHeight = 360.dp
    val wechatCompleteLandscapeHeight = 300.dp
    const val scrimAlpha = 0.6f
}
