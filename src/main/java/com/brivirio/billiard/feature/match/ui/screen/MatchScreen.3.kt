package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import com.brivirio.billiard.core.ui.component.BilliardFilterIcon
import com.brivirio.billiard.core.ui.component.immersiveTopBarInsets
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.vm.MatchTab

// 顶部栏内容：直播 / 全部 / 回放 Tab 与右侧平台筛选按钮
@Composable
fun MatchTopBarContent(
    onFilterClick: () -> Unit,
    tab: MatchTab,
    onTabChange: (MatchTab) -> Unit,
    selectedPlatformIndex: Int,
    expanded: Boolean,
    platforms: List<EventPlatform>,
    onPlatformSelected: (Int) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Takes exactly the immersive top inset so the tab row starts below the status bar.
        Spacer(
            modifier =
            Modifier
                .fillMaxWidth()
                .windowInsetsTopHeight(immersiveTopBarInsets()),
        )

        Box(
            modifier =
            Modifier
                .fillMaxWidth()
                .height(MatchLayout.mainTabHeight),
        ) {
            // Tabs and filter button share one Box, so the tabs stay centred on the full width
            // whatever the button's size.
            Row(
                modifier = Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.spacedBy(MatchLayout.mainTabSpacing),
                verticalAlignment = Alignment.Top,
            ) {
                // remember keyed on onTabChange keeps the lambda instance stable across
                // recompositions and rebuilds it only when the callback changes.
                MatchTabItem(
                    label = stringResource(R.string.match_tab_live),
                    isSelected = tab == MatchTab.Live,
                    testTag = "match_tab_live",
                    onClick = remember(onTabChange) { { onTabChange(MatchTab.Live) } },
                )
                MatchTabItem(
                    label = stringResource(R.string.match_tab_all),
                    isSelected = (tab == MatchTab.All),
                    testTag = "match_tab_all",
                    onClick = remember(onTabChange) { { onTabChange(MatchTab.All) } },
                )
                MatchTabItem(
                    label = stringResource(R.string.match_tab_replay),
                    isSelected = (tab == MatchTab.Replay),
                    testTag = "match_tab_replay",
                    onClick = remember(onTabChange) { { onTabChange(MatchTab.Replay) } },
                )
            }

            // Remembered so the same source survives recomposition. With indication = null the
            // button shows no ripple or press highlight.
            val filterInteractionSource = remember { MutableInteractionSource() }
            Box(
                modifier =
                Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = BilliardTheme.dimens.spacingLarge)
                    .size(BilliardTheme.dimens.iconLarge)
                    .testTag("match_filter_button")
                    .clickable(
                        interactionSource = filterInteractionSource,
                        indication = null,
                        onClick = onFilterClick,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Index 0 counts as no filter. Only an index above 0 shows the indicator, so a
                // negative index also shows none.
                BilliardFilterIcon(
                    showIndicator = selectedPlatformIndex > 0,
                )
                // Expanded is forced false when the platform list is empty, so an empty menu never
                // opens even if the caller passes expanded = true.
                MatchPlatformDropdown(
                    expanded = expanded && platforms.isNotEmpty(),
                    platforms = platforms,
                    selectedIndex = selectedPlatformIndex,
                    onFilterClick = onFilterClick,
                    onPlatformSelected = onPlatformSelected,
                )
            }
        }
    }
}
