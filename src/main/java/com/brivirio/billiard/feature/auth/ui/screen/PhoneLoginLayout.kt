/*
 * Holds the fixed dimensions of the phone login screen in one internal object, so its spacing,
 * field, button and icon sizes are read from here rather than written inline. Every value is a Dp
 * except one opacity factor.
 */
package com.brivirio.billiard.feature.auth.ui.screen

import androidx.compose.ui.unit.dp

internal object PhoneLoginLayout {
    val zeroPadding = 0.dp
    val topPadding = 32.dp
    val compactTopPadding = 16.dp
    val horizontalPadding = 16.dp
    val titleDescriptionSpacing = 8.dp
    val descriptionInputSpacing = 32.dp
    val fieldHeight = 50.dp
    val fieldRadius = 8.dp
    val fieldHorizontalPadding = 12.dp
    val borderWidth = 1.dp
    /**
     * A plain Float const rather than a Dp, so it is a compile-time constant; 0.45 keeps 45%
     * opacity.
     */
    const val disabledAlpha = 0.45f
    val fieldSpacing = 12.dp
    val countryArrowSpacing = 4.dp
    val countryArrowWidth = 6.dp
    val countryArrowHeight = 4.dp
    val arrowDividerSpacing = 8.dp
    val countryDividerHeight = 12.dp
    val dividerInputSpacing = 8.dp
    val codeLoginSpacing = 16.dp
    val actionHeight = 48.dp
    val loginOtherMethodSpacing = 32.dp
    val otherMethodWechatSpacing = 12.dp
    val wechatSize = 48.dp
    val wechatAgreementSpacing = 32.dp
    val agreementCheckSize = 16.dp
    val agreementCheckIconSize = 10.dp
    val checkTextSpacing = 2.dp
    val bottomPadding = 24.dp
    val loadingSize = 18.dp
    val progressStrokeWidth = 2.dp
}
