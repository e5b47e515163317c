/*
 * Holds one fully opaque ARGB color constant, shared as QueryText.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.graphics.Color

internal object SearchInputColors {
    val QueryText = Color(0xFF333333)
}
