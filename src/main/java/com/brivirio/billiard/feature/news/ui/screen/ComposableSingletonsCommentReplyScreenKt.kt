/*
 * Holds three reusable composable lambdas for the comment reply screen. Each one is created once
 * as a field of a single object, so every caller shares the same instance. They are a centered
 * progress spinner that fills a 200 dp tall list item, a retry text placed inside a row, and a
 * centered tip shown when the comment list is empty.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme

/**
 * The two list-item lambdas take LazyItemScope as their receiver, so they can only be passed where
 * a lazy list builds an item. The retry label needs a RowScope, such as the content slot of a
 * button.
 */
internal object CommentReplyScreenSingletons {
  // Loading indicator item
  internal val `lambda$2043375259`: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier.fillMaxWidth().height(200.dp),
        contentAlignment = Alignment.Center) {
      CircularProgressIndicator(
          color = BilliardTheme.colors.primary)
    }
  }

  // Retry button label
  internal val `lambda$_1097149441`: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.common_retry))
  }

  // Empty comment list item
  internal val `lambda$33278583`: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier.fillMaxWidth().padding(
            vertical = BilliardTheme.dimens.spacingHuge40),
        contentAlignment = Alignment.Center) {
      // Unlike the other lambdas, this text reads its string from the news feature's own resources
      // rather than the core UI module. Its spacing, color and style still come from the shared
      // theme.
      Text(
          text = stringResource(com.brivirio.billiard.feature.news.R.string.news_empty_comment_tip),
          color = BilliardTheme.colors.secondaryText,
          style = BilliardTheme.typography.caption)
    }
  }
}
