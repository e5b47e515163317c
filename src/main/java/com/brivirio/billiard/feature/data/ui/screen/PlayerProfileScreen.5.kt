package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileTab

@Composable
private fun BoxWithConstraintsScope.PlayerProfileTabsContent(
    tabs: List<PlayerProfileTab>,
    indicatorFraction: Float,
    indicatorColor: Color,
    selectedIndex: Int,
    onTabSelected: (Int) -> Unit
) {
    // Dividing by at least 1 keeps an empty tab list from dividing by zero. For example, 360dp
    // across 4 tabs gives 90dp per tab.
    val tabWidth = maxWidth / tabs.size.coerceAtLeast(1)
    // With 90dp tabs, a 20dp indicator and fraction 1.5, the offset is 135 + 35 = 170dp from the
    // left edge.
    val indicatorWidth = PlayerProfileLayout.mainTabIndicatorWidth
    // Centers the indicator under the tab at the current (possibly fractional) position.
    val indicatorOffset = tabWidth * indicatorFraction + (tabWidth - indicatorWidth) / 2

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(PlayerProfileLayout.mainTabHeight),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The when has no else branch, so a new PlayerProfileTab value will not compile until it
        // has a label.
        tabs.forEachIndexed { index, tab ->
            val label = stringResource(
                when (tab) {
                    PlayerProfileTab.Dynamics -> R.string.data_tab_dynamics
                    PlayerProfileTab.Schedule -> R.string.data_tab_competition_matches
                    PlayerProfileTab.Data -> R.string.data_tab_data
                    PlayerProfileTab.Info -> R.string.data_tab_info
                }
            )
            // If selectedIndex matches no tab, no label is highlighted, but the indicator is still
            // drawn.
            val selected = index == selectedIndex
            // Equal weights give every tab the same width as tabWidth, which keeps the indicator
            // lined up with its label.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(PlayerProfileLayout.mainTabHeight)
                    .selectable(
                        selected = selected,
                        role = Role.Tab,
                        onClick = { onTabSelected(index) }
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = label,
                    color = if (selected) indicatorColor else Color.Black,
                    maxLines = 1,
                    style = BilliardTheme.typography.subtitle700.asSingleLine().copy(
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                    )
                )
            }
        }
    }

    // Drawn after the Row, so it sits on top. It is anchored at BottomStart, so the offset counts
    // from the left edge. A corner radius equal to its height rounds both ends.
    Box(
        modifier = Modifier
            .align(Alignment.BottomStart)
            .offset(x = indicatorOffset)
            .size(
                width = indicatorWidth,
                height = PlayerProfileLayout.mainTabIndicatorHeight
            )
            .clip(RoundedCornerShape(PlayerProfileLayout.mainTabIndicatorHeight))
            .background(indicatorColor)
    )
}

@Preview
@Composable
fun PlayerProfileScreenPreview() {
    BilliardTheme {
    }
}
