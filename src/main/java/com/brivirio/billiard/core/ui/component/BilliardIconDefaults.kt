/*
 * Fixed width and height pairs for the back icon and the comment-count icon.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.unit.dp

internal object BilliardIconDefaults {
    val backWidth = 9.dp
    val backHeight = 18.dp
    val commentCountWidth = 13.dp
    val commentCountHeight = 12.dp
}
