package com.brivirio.billiard.feature.data.ui.screen.tabs

import androidx.compose.ui.graphics.Color

/** 历史页面级语义 Token。 */
internal object HistoryTokens {
    /** Section gradient start (ARGB). */
    val SectionStart = Color(0xFF00D67A)

    /** Section gradient end (ARGB). */
    val SectionEnd = Color(0x003BA86B)
}
