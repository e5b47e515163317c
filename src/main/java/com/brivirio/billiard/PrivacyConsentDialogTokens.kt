/*
 * Fixed sizes and colours for the privacy consent dialog, held as constant Dp values and ARGB
 * colours. The object only declares them and computes nothing at runtime.
 */
package com.brivirio.billiard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 隐私政策弹窗的配色与布局尺寸。 */
@Suppress("UnusedPrivateProperty", "MagicNumber")
internal object PrivacyConsentDialogTokens {
    val dialogWidth: Dp = 312.dp
    val dialogMinHeight: Dp = 367.dp
    val primaryButton = Color(0xFF12B978)
    val secondaryButton = Color(0xFFF6F6F6)
    val scrim = Color(0x4D2A302F)
    val linkColor = Color(0xFF1F8C44)
}
