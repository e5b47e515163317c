/*
 * Keeps two empty composable lambdas as shared no-op content, one plain and one with a BoxScope
 * receiver.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

public object `ComposableSingletons$BilliardPullToRefreshBoxKt` {
  internal val `lambda$1723985470`: @Composable () -> Unit =
      {
      }

  internal val `lambda$_1714708164`: @Composable BoxScope.() -> Unit =
      {
      }
}
