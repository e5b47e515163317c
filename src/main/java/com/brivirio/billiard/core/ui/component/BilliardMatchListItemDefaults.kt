/*
 * Holds shared match list item sizing: a 28 dp date header height.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.unit.dp

object BilliardMatchListItemDefaults {
    val DateHeaderHeight = 28.dp
}
