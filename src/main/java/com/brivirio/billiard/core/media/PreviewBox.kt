package com.brivirio.billiard.core.media

import androidx.compose.ui.tooling.preview.Preview

/** Landscape phone preview (844×390 dp) for fullscreen players. */
@Preview(widthDp = 844, heightDp = 390, showBackground = true)
annotation class PreviewBox
