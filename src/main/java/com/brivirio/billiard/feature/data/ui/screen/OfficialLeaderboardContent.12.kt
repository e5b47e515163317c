package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.ui.vm.SeasonRankingUiItem

/**
 * 官方排行榜普通榜单分割线高度，使用细线显示列表分隔。
 */
private val officialLeaderboardRankingDividerHeight = 1.dp

/**
 * 排行榜表格单元格：表头使用 caption 灰色样式，数据行使用加粗正文样式，单行省略显示。
 */
@Composable
private fun RowScope.RankingCell(
  text: String,
  width: Dp,
  isHeader: Boolean = false,
  textAlign: TextAlign = TextAlign.Start,
) {
  // Fixed width plus single-line ellipsis keeps header and data cells in the same columns; long
  // text is cut off instead of wrapping and pushing later cells out of line.
  Text(
    text = text,
    modifier = Modifier.width(width),
    style = if (isHeader) {
      BilliardTheme.typography.caption.asSingleLine()
    } else {
      // Copying only the weight keeps the rest of the single-line body1 style unchanged.
      BilliardTheme.typography.body1.asSingleLine()
        .copy(fontWeight = FontWeight.Bold)
    },
    color = if (isHeader) BilliardPalette.gray666 else BilliardTheme.colors.primaryText,
    maxLines = 1,
    overflow = TextOverflow.Ellipsis,
    textAlign = textAlign,
  )
}

@Composable
private fun SeasonRankingDivider() {
  // The horizontal padding insets the line by spacingSmall on both sides, so it is shorter than
  // the row.
  HorizontalDivider(
    modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingSmall),
    thickness = officialLeaderboardRankingDividerHeight,
    color = BilliardTheme.colors.divider,
  )
}

/**
 * Shared by every ranking preview, so only the ranking type and list state differ between them.
 */
@Composable
private fun PreviewSeasonRankingContent(
  type: SeasonRankingType,
  rankings: PagedListUiState<SeasonRankingUiItem>,
) {
  BilliardTheme {
    val previewState = SeasonRankingPreviewData.state(type = type, listState = rankings)
    SeasonRankingContent(
      state = previewState,
      onEvent = {},
      modifier = Modifier.fillMaxSize(),
    )
  }
}

@Preview(name = "赛季排名-中八", showBackground = true)
@Composable
private fun PreviewSeasonRankingContentChineseEightBall() {
  PreviewSeasonRankingContent(
    type = SeasonRankingType.ChineseEightBall,
    rankings = SeasonRankingPreviewData.filledRankings(),
  )
}

@Preview(name = "赛季排名-中九", showBackground = true)
@Composable
private fun PreviewSeasonRankingContentChineseNineBall() {
  PreviewSeasonRankingContent(
    type = SeasonRankingType.ChineseNineBall,
    rankings = SeasonRankingPreviewData.filledRankings(),
  )
}

@Preview(name = "赛季排名-其他", showBackground = true)
@Composable
private fun PreviewSeasonRankingContentOther() {
  PreviewSeasonRankingContent(
    type = SeasonRankingType.Other,
    rankings = SeasonRankingPreviewData.filledRankings(),
  )
}

@Preview(name = "赛季排名-数据加载状态", showBackground = true)
@Composable
private fun PreviewSeasonRankingContentLoading() {
  // Only isLoading is set; the other fields keep their PagedListUiState defaults.
  PreviewSeasonRankingContent(
    type = SeasonRankingType.ChineseEightBall,
    rankings = PagedListUiState(
      isLoading = true,
    ),
  )
}

@Preview(name = "赛季排名-数据空状态", showBackground = true)
@Composable
private fun PreviewSeasonRankingContentEmpty() {
  // The empty case is simply the default PagedListUiState with nothing overridden.
  PreviewSeasonRankingContent(
    type = SeasonRankingType.ChineseEightBall,
    rankings = PagedListUiState(),
  )
}

@Preview(name = "赛季排名-数据错误状态", showBackground = true)
@Composable
private fun PreviewSeasonRankingContentError() {
  // An error with no loaded items, showing the error branch rather than a list.
  PreviewSeasonRankingContent(
    type = SeasonRankingType.ChineseEightBall,
    rankings = PagedListUiState(
      error = AppError.Network,
    ),
  )
}

@Preview(name = "赛季排名-数据加载更多状态", showBackground = true)
@Composable
private fun PreviewSeasonRankingContentLoadingMore() {
  PreviewSeasonRankingContent(
    type = SeasonRankingType.ChineseEightBall,
    rankings = SeasonRankingPreviewData.loadingMoreRankings(),
  )
}

@Composable
private fun PreviewPlayerRankingFilterBar(
  selectedType: SeasonRankingType,
) {
  BilliardTheme {
    PreviewPlayerRankingFilterBarContent(type = selectedType)
  }
}
