package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.tooling.preview.Preview

/** Landscape full-screen preview (844 x 390 dp). */
@Preview(widthDp = 844, heightDp = 390, showBackground = true)
annotation class FullScreenPreview
