package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Empty slot contents used as defaults by the top bar composables.
internal val emptyTopBarRowContent: @Composable RowScope.() -> Unit = {
}

/**
 * Top-level vals are created once, so every caller using these defaults shares one lambda
 * instance.
 */
internal val emptyTopBarBoxContent: @Composable BoxScope.() -> Unit = {
}

internal val emptyMatchDetailTopBarBoxContent: @Composable BoxScope.() -> Unit = {
}

internal val emptyBilliardTopBarRowContent: @Composable RowScope.() -> Unit = {
}
