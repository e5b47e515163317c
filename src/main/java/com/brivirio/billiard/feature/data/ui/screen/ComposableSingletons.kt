package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.data.repository.MatchSummary
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.PlayerNewsUi

/**
 * Shared composable lambdas used by the player profile dynamics screen and its previews.
 */
object `ComposableSingletons$PlayerProfileDynamicsKt` {
    /**
     * Retry label for a button's row content.
     */
    internal val `lambda$_13833509`: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(com.brivirio.billiard.core.ui.R.string.common_retry))
    }

    /**
     * The index is ignored, so every placeholder row is identical regardless of position.
     */
    internal val `lambda$_1701542701`: @Composable LazyItemScope.(index: Int) -> Unit = {
        PlayerNewsSkeleton()
    }

    /**
     * A thick 4 dp full-width divider separating list items.
     */
    internal val `lambda$_610819146`: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 4.dp,
            color = BilliardTheme.colors.divider,
        )
    }

    /**
     * Uses the same fixed height as the loading state, so the list area keeps its size when
     * switching between loading and empty.
     */
    internal val `lambda$148187794`: @Composable LazyItemScope.() -> Unit = {
        BilliardEmptyContent(
            title = stringResource(R.string.data_player_dynamics_empty),
            modifier = Modifier.height(DynamicsLayout.stateHeight),
        )
    }

    internal val `lambda$1890029489`: @Composable LazyItemScope.() -> Unit = {
        BilliardLoadingContent(modifier = Modifier.height(DynamicsLayout.stateHeight))
    }

    internal val `lambda$1980851987`: @Composable LazyItemScope.() -> Unit =
        {
            PlayerLiveMatchSkeleton()
        }

    /**
     * A 4 dp full-width gap painted with the screen background colour, unlike the divider, which
     * uses the divider colour.
     */
    internal val `lambda$1731265819`: @Composable LazyItemScope.() -> Unit =
        {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(BilliardTheme.colors.background),
            )
        }

    /**
     * Builds a live summary with an empty news list, so the live-match section renders while the
     * news section has no items. All callbacks are no-ops, so interacting with the preview does
     * nothing.
     */
    internal val `lambda$459185838`: @Composable () -> Unit =
        {
            val summary = MatchSummary(
                "matchId",
                title = "Match Title",
                startTime = "10:00",
                homePlayerName = "张三",
                awayPlayerName = "李四",
                homePlayerNameEn = "ZHANG SAN",
                awayPlayerNameEn = "LI SI",
                homeScore = 90.0,
                awayScore = 99.0,
                isLive = true,
            )
            val state = PagedListUiState<PlayerNewsUi>(emptyList())
            PlayerDynamicsContent(
                "playerId",
                summary,
                false,
                null,
                state,
                onLiveMatchClick = {},
                onLiveMatchRetry = {},
                onRefresh = {},
                onLoadMore = {},
                onRetry = {},
                onRetryNews = {},
                onRetryAppend = {},
                onPlayerClick = {},
                onNewsClick = { _, _ -> },
            )
        }

    /**
     * Renders the live match card alone with the same sample summary and no-op callbacks.
     */
    internal val `lambda$1606730346`: @Composable () -> Unit =
        {
            val summary = MatchSummary(
                "matchId",
                title = "Match Title",
                startTime = "10:00",
                homePlayerName = "张三",
                awayPlayerName = "李四",
                homePlayerNameEn = "ZHANG SAN",
                awayPlayerNameEn = "LI SI",
                homeScore = 90.0,
                awayScore = 99.0,
                isLive = true,
            )
            PlayerLiveMatchCard(
                summary,
                {},
                {},
                "playerId",
                {},
                Modifier,
            )
        }
}
