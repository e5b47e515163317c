package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.graphics.Color

/** 搜索页视觉 token。 */
object SearchVisualTokens {

    /** 搜索结果媒体占位背景色。 */
    val mediaPlaceholderColor = Color(0xFFB0C8C0)
}
