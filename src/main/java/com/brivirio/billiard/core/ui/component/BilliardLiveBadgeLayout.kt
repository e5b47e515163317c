/*
 * Fixed 52 by 20 dp dimensions, visible only inside this file.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.unit.dp

private object BilliardLiveBadgeLayout {
    val Width = 52.dp
    val Height = 20.dp
}
