/*
 * Holds one reusable composable lambda, built once with the object, that draws the auto-mirrored
 * right arrow icon at the theme's iconTiny18 size, tinted with the theme's secondaryText color.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import com.brivirio.billiard.core.ui.theme.BilliardTheme

internal object `ComposableSingletons$BilliardComponentsKt` {
  /**
   * A null contentDescription makes accessibility services treat the arrow as decorative, so they
   * announce nothing for it.
   */
  internal var `lambda$1437916002`: @Composable () -> Unit = composableLambdaInstance(
      key = 1437916002,
      tracked = false,
  ) @Composable { -> 
    Icon(
        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
        contentDescription = null,
        modifier = Modifier.size(BilliardTheme.dimens.iconTiny18),
        tint = BilliardTheme.colors.secondaryText,
    )
  } as @Composable () -> Unit
}
