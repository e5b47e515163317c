/*
 * Holds the match record tab's lazy-list item content for the loading and empty states, plus a
 * sample panel for previews, each as a composable lambda stored once in an object. Every caller
 * therefore passes the same lambda instance rather than a new one per call. The two item lambdas
 * take LazyItemScope as receiver, so they only run inside a lazy list item.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchPlayerProfile
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.vm.MatchRecordBattleUiModel
import com.brivirio.billiard.feature.match.ui.vm.MatchRecordGroupUiModel

internal object MatchRecordTabSingletons {
    /**
     * Fills the lazy list's viewport height via fillParentMaxHeight, so a lone loading item
     * centres in the visible area instead of collapsing to its content height.
     */
    internal val loadingItemLambda: @Composable LazyItemScope.() -> Unit = {
        BilliardLoadingContent(
            modifier = Modifier.fillParentMaxHeight(),
            color = BilliardTheme.colors.surface,
        )
    }
    /**
     * Same full-viewport sizing as the loading item; the title is read from string resources at
     * composition time, so it follows the current locale.
     */
    internal val emptyItemLambda: @Composable LazyItemScope.() -> Unit = {
        BilliardEmptyContent(
            title = stringResource(R.string.match_detail_match_record_empty),
            modifier = Modifier.fillParentMaxHeight(),
            background = BilliardTheme.colors.surface,
        )
    }
    /**
     * Renders MatchRecordPanel in its loaded state with no error and one group holding one
     * finished battle (home 18, away 21, expanded by default); the load-more and toggle callbacks
     * do nothing, so the preview stays static.
     */
    internal val previewLambda: @Composable () -> Unit = {
        val previewMatch = MatchDetail(
            id = "current",
            title = "对阵",
            competition = "",
            currentPlayer = MatchPlayerProfile(displayName = "赵汝亮", englishName = "ZHAO RULIANG"),
            awayPlayer = MatchPlayerProfile(displayName = "杨绍杰", englishName = "ZHAO RULIANG"),
        )
        val groups = listOf(
            MatchRecordGroupUiModel(
                playerId = "pa",
                playerName = "赵汝亮",
                battles = listOf(
                    MatchRecordBattleUiModel(
                        battleId = "bt_1",
                        timeText = "02-23 15:00",
                        sourceText = "乔氏·大师赛分站 · 1/4 决赛",
                        homeName = "赵汝亮",
                        homeDelta = "",
                        awayName = "林大国",
                        awayDelta = "",
                        score = 18,
                        awayScore = 21,
                        tiebreakWin = false,
                        status = MatchStatus.Finished,
                        statusText = "已结束",
                        showFinishedTag = false,
                        expandedByDefault = true,
                    )
                ),
            ),
        )
        MatchRecordPanel(
            detail = previewMatch,
            loading = false,
            loaded = true,
            errorText = null,
            groups = groups,
            onLoadMore = {},
            onToggleExpanded = {},
        )
    }
}
