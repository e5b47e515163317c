/*
 * Holds ready-made composable lambdas for the match detail screen: two full-size loading
 * placeholders on the theme surface color, a padded chat hint line, and two sample panels built
 * from fixed data. Each lambda is an immutable property of one object, so every caller shares the
 * same instance. The sample panels build their MatchDetail, paging state and stat rows inline and
 * pass no-op callbacks, so they need no view model or repository.
 */
package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchLiveEvent
import com.brivirio.billiard.core.data.repository.MatchPlayerProfile
import com.brivirio.billiard.core.data.repository.MatchProgressStat
import com.brivirio.billiard.core.data.repository.MatchProgressStatType
import com.brivirio.billiard.core.data.repository.MatchStatHighlight
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchDetailTokens
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchLivePanel
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchPlayerStatsPanel
import com.brivirio.billiard.feature.match.ui.vm.MatchPlayerStatUiRow

/** Composable lambdas shared by the match detail screen and its previews. */
internal object `ComposableSingletons$MatchDetailScreenKt` {

    /**
     * Fills all available space with the loading indicator over the surface color; its body is
     * identical to the next property, so either fits a slot that expects loading content.
     */
    internal val `lambda$-170054827`: @Composable () -> Unit = {
        BilliardLoadingContent(
            modifier = Modifier.fillMaxSize(),
            backgroundColor = BilliardTheme.colors.surface,
        )
    }

    /**
     * Same loading content as the previous property, kept as a separate instance under its own
     * name.
     */
    internal val `lambda$-1279506079`: @Composable () -> Unit = {
        BilliardLoadingContent(
            modifier = Modifier.fillMaxSize(),
            backgroundColor = BilliardTheme.colors.surface,
        )
    }

    /**
     * Chat hint text padded by the medium and small spacing tokens; maxLines of 3 keeps a long
     * hint string from growing the notice past three lines.
     */
    internal val `lambda$485039674`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.match_detail_chat_hint2),
            modifier = Modifier.padding(
                horizontal = BilliardTheme.dimens.spacingMedium,
                vertical = BilliardTheme.dimens.spacingSmall,
            ),
            style = BilliardTheme.typography.body2,
            color = MatchDetailTokens.chatNoticeText,
            maxLines = 3,
        )
    }

    /**
     * Live-status sample with a score of 11 to 8, two progress stats and three live events. The
     * same three events are passed again as a PagedListUiState marked loaded at page 1, so the
     * panel receives both the detail's own event list and a paged list with identical items.
     * Paging and retry callbacks are empty, so load-more and retry actions do nothing here.
     */
    internal val `lambda$1446602385`: @Composable () -> Unit = {
        val preview = MatchDetail(
            "m_1",
            "乔氏·大师赛分站",
            "",
            status = MatchStatus.Live,
            playerA = MatchPlayerProfile(name = "张三"),
            playerB = MatchPlayerProfile(name = "李四"),
            scoreA = 11,
            scoreB = 8,
            progressStats = listOf(
                MatchProgressStat(MatchProgressStatType.BreakAndRun, 132, 90),
                MatchProgressStat(MatchProgressStatType.RunOut, 200, 80),
            ),
            liveEvents = listOf(
                MatchLiveEvent("1", "21:40", "比赛结束", "比分11比8 李四 胜", true),
                MatchLiveEvent("2", "21:34", "加分", "李四 得1分"),
                MatchLiveEvent("3", "2'3\"", "开球清台", "李四 得1分"),
            ),
        )
        val pagedState = PagedListUiState(
            items = listOf(
                MatchLiveEvent("1", "21:40", "比赛结束", "比分11比8 李四 胜", true),
                MatchLiveEvent("2", "21:34", "加分", "李四 得1分"),
                MatchLiveEvent("3", "2'3\"", "开球清台", "李四 得1分"),
            ),
            hasLoaded = true,
            page = 1,
        )
        MatchLivePanel(
            detail = preview,
            liveState = pagedState,
            onLoadNextPage = {},
            onRetryInitialLoad = {},
            onRetryNextPage = {},
        )
    }

    /**
     * Stats sample using a detail with no status or score set. Loading is false, hasLoaded is true
     * and the error is null, so the panel gets a settled, error-free state. Row values are
     * strings, and only the fourth row sets a highlight, on the right side.
     */
    internal val `lambda$-1021282323`: @Composable () -> Unit = {
        val detail = MatchDetail(
            "m_1",
            "乔氏·大师赛分站",
            "",
            playerA = MatchPlayerProfile(name = "张三"),
            playerB = MatchPlayerProfile(name = "李四"),
        )
        MatchPlayerStatsPanel(
            detail = detail,
            isLoadingStats = false,
            hasLoaded = true,
            statsError = null,
            statRows = listOf(
                MatchPlayerStatUiRow("1", R.string.match_detail_stat_match_count, "132", "90"),
                MatchPlayerStatUiRow("2", R.string.match_detail_stat_wins, "32", "90"),
                MatchPlayerStatUiRow("3", R.string.match_detail_stat_score, "132", "90"),
                MatchPlayerStatUiRow(
                    "4",
                    R.string.match_detail_stat_championships,
                    "2",
                    "6",
                    MatchStatHighlight.Right,
                ),
            ),
            onPlayerClick = {},
        )
    }
}
