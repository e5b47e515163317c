/*
 * Provides one shared composable slot that shows the localized retry text.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brivirio.billiard.core.ui.R

/**
 * The RowScope receiver lets this fit any Row-based content slot, and the top-level val holds one
 * lambda instance.
 */
internal val retryLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_retry))
}
