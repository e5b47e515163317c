package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchDetailTokens
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTab
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTabUiModel

// Tab row of the match detail screen: one column per tab, with a title and, when not
// compact, a selection indicator below it.
@Composable
private fun MatchTabs(
    compact: Boolean,
    tabs: List<MatchDetailTabUiModel>,
    selectedTab: MatchDetailTab,
    onTabSelected: (MatchDetailTabUiModel) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxSize()
            .then(if (compact) Modifier.padding(start = BilliardTheme.dimens.spacingLarge) else Modifier),
        horizontalArrangement = if (compact) Arrangement.Start else Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        tabs.forEach { tab ->
            val title = tab.titleOverride ?: stringResource(defaultTitleRes(tab.tab))
            // Selection compares the tab value, so two entries with the same tab would both show
            // as selected.
            val isSelected = tab.tab == selectedTab
            // Each tab gets its own animation state here, so the indicator fades in or out over
            // 180 ms whenever the selection changes.
            val indicatorAlpha by animateFloatAsState(
                targetValue = if (isSelected) 1f else 0f,
                animationSpec = tween(180),
                label = "match_detail_tab_indicator",
            )
            // Outside compact mode, weight(1f) gives every tab an equal share of the row width.
            Column(
                modifier = if (compact) Modifier else Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                // The click lambda is remembered per callback and tab, so it is only rebuilt when
                // one of them changes.
                Box(
                    modifier = Modifier
                        .then(if (compact) Modifier.width(MatchDetailTabLayout.touchWidth) else Modifier.fillMaxWidth())
                        .height(MatchDetailTabLayout.indicatorTop)
                        .clickable(onClick = remember(onTabSelected, tab) { { onTabSelected(tab) } }),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = title,
                        color = when {
                            // In compact mode every title is black and bold and no indicator is
                            // drawn, so selection is not marked visually.
                            compact -> Color.Black
                            isSelected -> MatchDetailTokens.tabSelected
                            else -> MatchDetailTokens.tabUnselected
                        },
                        maxLines = 1,
                        style = BilliardTheme.typography.subtitle700.copy(
                            fontWeight = if (isSelected || compact) FontWeight.Bold else FontWeight.Normal,
                        ).asSingleLine(),
                    )
                }
                if (!compact) {
                    // The indicator stays in the layout at alpha 0 when the tab is unselected, so
                    // every column keeps the same height and the row does not shift when the
                    // selection moves.
                    Box(
                        modifier = Modifier
                            .width(BilliardTheme.dimens.offset10)
                            .height(MatchDetailTabLayout.indicatorHeight)
                            .alpha(indicatorAlpha)
                            .clip(RoundedCornerShape(BilliardTheme.dimens.offset2))
                            .background(BilliardPalette.color12B978),
                    )
                }
            }
        }
    }
}
