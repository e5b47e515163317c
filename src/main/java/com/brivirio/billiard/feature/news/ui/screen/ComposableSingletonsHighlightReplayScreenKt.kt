/*
 * Keeps three composable lambdas for the highlight replay screen in one object, so each is built
 * once and then shared. One is a single-line retry label drawn in the theme's primary color inside
 * a row. One is a small icon that marks the selected state. The last renders the screen content
 * from a fixed sample state for previews, without any view model involved.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.brivirio.billiard.core.data.repository.EventPlatform
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayListUiState
import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiItem

/**
 * The marker icon uses Color.Unspecified as its tint so the drawable keeps its own colors, and it
 * passes a null content description so accessibility services skip it. The preview lambda builds
 * five platforms and four highlight items, and wraps the items in a PagedListUiState at page 1. It
 * then hands the result to HighlightReplayScreenContent together with an empty event handler, so
 * taps and retries in the preview change nothing.
 */
internal object `ComposableSingletons$HighlightReplayScreenKt` {
  // Retry button label
  internal val `lambda$_332564509`: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.common_retry),
        color = BilliardTheme.colors.primary,
        style = BilliardTheme.typography.body1.asSingleLine())
  }

  // Selected platform marker
  internal val `lambda$_1705628429`: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_selected_true),
        contentDescription = null,
        modifier = Modifier.size(BilliardTheme.dimens.iconSmall),
        tint = Color.Unspecified)
  }

  // Preview content with sample data
  internal val `lambda$1774365687`: @Composable () -> Unit = {
    val platforms = listOf(
          EventPlatform(name ="全部", code = ""),
          EventPlatform(name ="乔氏", code = "QIAOSHI"),
          EventPlatform(name ="独牙", code = "DUYA"),
          EventPlatform(name ="康溪", code = "KANGXI"),
          EventPlatform(name ="腾勃", code = "TENGBO"),
        )

        val highlights = listOf(
          HighlightReplayUiItem(
            id = "1",
            playerAName = "刘海涛",
            playerBName = "张堃鹏",
            matchDate = "2026-10-8"
          ),
          HighlightReplayUiItem(
            id = "2",
            playerAName = "楚秉杰",
            playerBName = "吕劲松",
            matchDate = "2026-10-8"
          ),
          HighlightReplayUiItem(
            id = "3",
            playerAName = "刘海涛",
            playerBName = "张堃鹏",
            matchDate = "2026-10-8"
          ),
          HighlightReplayUiItem(
            id = "4",
            playerAName = "楚秉杰",
            playerBName = "吕劲松",
            matchDate = "2026-10-8"
          )
        )

        val state = HighlightReplayListUiState(
          platforms = platforms,
          highlights = PagedListUiState(
            items = highlights,
            page = 1
          )
        )

        HighlightReplayScreenContent(
          uiState = state,
          onEvent = {})
  }
}
