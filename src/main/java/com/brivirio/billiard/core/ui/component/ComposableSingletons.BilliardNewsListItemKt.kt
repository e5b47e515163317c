package com.brivirio.billiard.core.ui.component

import androidx.compose.runtime.Composable

/**
 * One shared lambda instance, reused for every news item.
 */
public object `ComposableSingletons$BilliardNewsListItemKt` {
  // Shows the pin tag regardless of the given text.
  internal val `lambda$1062884142`: @Composable (String) -> Unit =
      {
          BilliardNewsPinTag()
      }
}
