/*
 * Holds the fixed dimensions of the WeChat completion screen, visible only inside this module,
 * with each value given in Dp.
 */
package com.brivirio.billiard.feature.auth.ui.screen

import androidx.compose.ui.unit.dp

internal object WechatCompleteLayout {
    val topPadding = 16.dp
    val horizontalPadding = 16.dp
    val titleDescriptionSpacing = 8.dp
    val descriptionProfileSpacing = 32.dp
    val descriptionInputSpacing = 32.dp
    val fieldSpacing = 12.dp
    val codeButtonSpacing = 16.dp
    val bottomPadding = 24.dp
    /**
     * 72dp card against a 48dp avatar leaves 24dp of vertical room.
     */
    val profileCardHeight = 72.dp
    val fieldHeight = 50.dp
    val fieldRadius = 8.dp
    val fieldHorizontalPadding = 12.dp
    val avatarSize = 48.dp
    val avatarTextSpacing = 12.dp
    val nameSubtitleSpacing = 4.dp
    val actionHeight = 48.dp
    val loadingSize = 18.dp
    val progressStrokeWidth = 2.dp
}
