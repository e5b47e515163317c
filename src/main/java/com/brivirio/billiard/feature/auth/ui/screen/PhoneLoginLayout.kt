package com.brivirio.billiard.feature.auth.ui.screen

import androidx.compose.ui.unit.dp

/**
 * Private to this file, so only code here sees these sizes; changing them alters only this screen.
 */
private object PhoneLoginLayout {
    val ZeroPadding = 0.dp
    val TopPadding = 32.dp
    val CompactTopPadding = 16.dp
    val HorizontalPadding = 16.dp
    val TitleDescriptionSpacing = 8.dp
    val DescriptionInputSpacing = 32.dp
    val FieldHeight = 50.dp
    val FieldRadius = 8.dp
    val FieldHorizontalPadding = 12.dp
    val BorderWidth = 1.dp
    /**
     * A Float can be const; the Dp values cannot, because Dp is a value class.
     */
    const val DisabledAlpha = 0.45f
    val FieldSpacing = 12.dp
    val CountryArrowSpacing = 4.dp
    val CountryArrowWidth = 6.dp
    val CountryArrowHeight = 4.dp
    val ArrowDividerSpacing = 8.dp
    val CountryDividerHeight = 12.dp
    val DividerInputSpacing = 8.dp
    val CodeLoginSpacing = 16.dp
    val ActionHeight = 48.dp
    val LoginOtherMethodSpacing = 32.dp
    val OtherMethodWechatSpacing = 12.dp
    val WechatSize = 48.dp
    val WechatAgreementSpacing = 32.dp
    val AgreementCheckSize = 16.dp
    val AgreementCheckIconSize = 10.dp
    val CheckTextSpacing = 2.dp
    val BottomPadding = 24.dp
    val LoadingSize = 18.dp
    val ProgressStrokeWidth = 2.dp
}
