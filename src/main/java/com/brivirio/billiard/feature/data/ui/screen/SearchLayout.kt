/*
 * Fixed dp spacings for the search input row and the comment count.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.unit.dp

/**
 * Search screen spacing constants.
 */
internal object SearchLayout {
    val InputHorizontalPadding = 6.dp
    val InputIconTextSpacing = 3.dp
    val CommentCountSpacing = 3.dp
}
