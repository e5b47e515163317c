/*
 * Shares one lambda that shows BilliardRefreshLoadingContent within an AnimatedVisibility content
 * scope.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

public object `ComposableSingletons$BilliardRefreshLoadingIndicatorKt` {
  internal val `lambda$_1435485655`: @Composable AnimatedVisibilityScope.() -> Unit =
      {
          BilliardRefreshLoadingContent()
      }
}
