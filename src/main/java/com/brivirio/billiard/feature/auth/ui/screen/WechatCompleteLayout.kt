package com.brivirio.billiard.feature.auth.ui.screen

import androidx.compose.ui.unit.dp

/**
 * Same values as PhoneLoginLayout but a separate private copy, so editing one screen's sizes never
 * changes the other.
 */
private object WechatCompleteLayout {
    val TopPadding = 16.dp
    val HorizontalPadding = 16.dp
    val TitleDescriptionSpacing = 8.dp
    val DescriptionProfileSpacing = 32.dp
    val DescriptionInputSpacing = 32.dp
    val FieldSpacing = 12.dp
    val CodeButtonSpacing = 16.dp
    val BottomPadding = 24.dp
    val ProfileCardHeight = 72.dp
    val FieldHeight = 50.dp
    val FieldRadius = 8.dp
    val FieldHorizontalPadding = 12.dp
    val AvatarSize = 48.dp
    val AvatarTextSpacing = 12.dp
    val NameSubtitleSpacing = 4.dp
    val ActionHeight = 48.dp
    val LoadingSize = 18.dp
    val ProgressStrokeWidth = 2.dp
}
