package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.ui.vm.RankingGroupListUiState

/**
 * Shared body for the sub-ranking previews. Only the SeasonRankingType changes between them, while
 * the group list, the selected "group_men" id and the no-op callbacks stay fixed.
 */
@Composable
private fun PreviewPlayerRankingFilterBar(type: SeasonRankingType) {
    BilliardTheme {
        val state = RankingGroupListUiState(groups = SeasonRankingPreviewData.groups)
        PlayerRankingFilterBar(
            type,
            false,
            state,
            "group_men",
            { _, _ -> },
            Modifier
                .padding(BilliardTheme.dimens.spacingLarge)
                .fillMaxWidth(),
        )
    }
}

@Preview(name = "排行榜筛选栏 - 搜索组", backgroundColor = 0xFFEEEEF5, showBackground = true)
@Composable
private fun PreviewPlayerRankingFilterBarWithSearch() {
    // This preview does not reuse PreviewPlayerRankingFilterBar because that helper always passes
    // false as the second argument, and this variant needs true.
    BilliardTheme {
        PlayerRankingFilterBar(
            SeasonRankingType.ChineseEightBall,
            true,
            RankingGroupListUiState(groups = SeasonRankingPreviewData.groups),
            "group_men",
            { _, _ -> },
            Modifier
                .padding(BilliardTheme.dimens.spacingLarge)
                .fillMaxWidth(),
        )
    }
}

@Preview(name = "排行榜筛选栏 - 中式八球子榜", backgroundColor = 0xFFEEEEF5, showBackground = true)
@Composable
private fun PreviewPlayerRankingFilterBarChineseEightBall() {
    PreviewPlayerRankingFilterBar(SeasonRankingType.ChineseEightBall)
}

@Preview(name = "排行榜筛选栏 - 中式九球子榜", backgroundColor = 0xFFEEEEF5, showBackground = true)
@Composable
private fun PreviewPlayerRankingFilterBarChineseNineBall() {
    PreviewPlayerRankingFilterBar(SeasonRankingType.ChineseNineBall)
}

// region 事业部 / 错误态 ---------------------------------------------

@Composable
private fun PreviewPlayerRankingGroupMenu(state: RankingGroupListUiState, groupId: String = "") {
    BilliardTheme {
        // The menu sits at the top-left of a full-width padded box, so each state renders at the
        // same anchor.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BilliardTheme.dimens.spacingLarge),
            contentAlignment = Alignment.TopStart,
        ) {
            PlayerRankingGroupMenu(
                state,
                groupId,
                {},
                {},
            )
        }
    }
}

@Preview(name = "事业部菜单 - 组列表", showBackground = true, backgroundColor = 0xFFEEEEF5)
@Composable
private fun PreviewPlayerRankingGroupMenuGroups() {
    PreviewPlayerRankingGroupMenu(RankingGroupListUiState(groups = SeasonRankingPreviewData.groups), groupId = "group_men")
}

@Preview(name = "事业部菜单 - 加载中", showBackground = true, backgroundColor = 0xFFEEEEF5)
@Composable
private fun PreviewPlayerRankingGroupMenuLoading() {
    // Loading state with no groups.
    PreviewPlayerRankingGroupMenu(RankingGroupListUiState(isLoading = true))
}

@Preview(name = "事业部菜单 - 空态", showBackground = true, backgroundColor = 0xFFEEEEF5)
@Composable
private fun PreviewPlayerRankingGroupMenuEmpty() {
    // Default state: not loading, no error and no groups, which shows the empty state.
    PreviewPlayerRankingGroupMenu(RankingGroupListUiState())
}

@Preview(name = "事业部菜单 - 错误", showBackground = true, backgroundColor = 0xFFEEEEF5)
@Composable
private fun PreviewPlayerRankingGroupMenuError() {
    // AppError.Network stands for the error branch. Other AppError values are not previewed here.
    PreviewPlayerRankingGroupMenu(RankingGroupListUiState(error = AppError.Network))
}

// endregion

@Composable
private fun PreviewSeasonRankingHeaderChineseEightBall() {
    BilliardTheme {
        SeasonRankingHeader(SeasonRankingType.ChineseEightBall)
    }
}

@Composable
private fun PreviewSeasonRankingHeaderChineseNineBall() {
    BilliardTheme {
        SeasonRankingHeader(SeasonRankingType.ChineseNineBall)
    }
}
