/*
 * Draws the tab strip for a match detail screen as a fixed-height bar on the page background. The
 * caller owns the selection: it passes the current tab in and gets clicked tabs back through
 * onTabSelected. A single tab is drawn by itself, while several tabs share the bar's width.
 */
package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchDetailTokens
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchLivePanel
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTab
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTabUiModel
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiState

@Composable
private fun MatchTabs(
    tabs: List<MatchDetailTabUiModel>,
    selectedTab: MatchDetailTab,
    onTabSelected: (MatchDetailTab) -> Unit,
) {
    // With no tabs, nothing is emitted at all, not even the Surface, so no bar height is taken.
    if (tabs.isEmpty()) return
    val isSingleTab = tabs.size == 1
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(MatchDetailTabLayout.height),
        color = MatchDetailTokens.pageBackground,
    ) {
        // A lone tab is always shown as selected, even if it differs from selectedTab, and its
        // clicks are still reported.
        if (isSingleTab) {
            SingleMatchTabLabel(
                item = tabs.first(),
                selected = true,
                onClick = { onTabSelected(tabs.first().tab) },
            )
        } else {
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each label gets weight 1f, so three tabs each take a third of the width. If no
                // item equals selectedTab, no label is highlighted.
                tabs.forEach { item ->
                    SingleMatchTabLabel(
                        item = item,
                        selected = selectedTab == item.tab,
                        modifier = Modifier.weight(1f),
                        onClick = { onTabSelected(item.tab) },
                    )
                }
            }
        }
    }
}
