/*
 * Holds two composable content lambdas as fields of one object, so each is built once and the same
 * instance is reused: a white close icon sized by the theme's medium icon dimension, and a white
 * body1 retry label. Both read their text through stringResource at composition, so the text
 * follows the current resource configuration.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme

/**
 * The retry label takes a RowScope receiver, so it can only be passed where a RowScope content
 * slot is expected.
 */
public object `ComposableSingletons$BilliardImageGalleryKt` {
  // White close icon of the gallery.
  internal val `lambda$_598736311`: @Composable () -> Unit =
      {
          Icon(imageVector = Icons.Filled.Close,
              contentDescription =
              stringResource(R.string.common_image_gallery_close),
              modifier = Modifier.size(BilliardTheme.dimens.iconMedium), tint = Color.White,
              )
      }

  // Label of the retry button.
  internal val `lambda$_1413081012`: @Composable RowScope.() -> Unit =
      {
          Text(text = stringResource(R.string.common_retry), color =
              Color.White, style = BilliardTheme.typography.body1, )
      }
}
