package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.unit.dp

internal object BilliardIconDefaults {
    /**
     * Width and height are set separately because these icons are not square.
     */
    val BackWidth = 9.dp
    val BackHeight = 18.dp
    val CommentCountWidth = 13.dp
    val CommentCountHeight = 12.dp
}
