/*
 * Fixed dialog width, button height, loading stroke width, and alpha multipliers for disabled
 * button container and content.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.unit.dp

internal object BilliardConfirmDialogLayout {

    val width = 312.dp
    val buttonHeight = 44.dp
    val loadingStrokeWidth = 2.dp
    const val DisabledContainerAlpha = 0.6f
    const val DisabledContentAlpha = 0.75f
}
