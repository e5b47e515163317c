package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.featureguide.guideHoleInWindow
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileTab
import kotlin.math.abs

@Composable
private fun HeaderActionChip(
    text: String,
    filled: Int,
    enabled: Boolean,
    onClick: () -> Unit,
    width: Dp = PlayerProfileLayout.pkWidth,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(PlayerProfileLayout.followRadius)

    // 0 is a translucent white fill, 1 a transparent outline, and any other value a faint fill;
    // only 2 also switches the text to gray at normal weight.
    val bg = when (filled) {
        0 -> Color.White.copy(alpha = .30f)
        1 -> Color.Transparent
        else -> Color.White.copy(alpha = .08f)
    }

    val borderColor = when (filled) {
        1 -> Color.White
        else -> Color.Transparent
    }

    // The 1dp white border shows only for the outlined style; the other styles draw a zero-width
    // transparent border.
    val borderWidth = if (filled == 1) 1.dp else 0.dp

    Box(
        modifier = modifier
            .width(width)
            .height(PlayerProfileLayout.followHeight)
            .clip(shape)
            .background(bg, shape)
            .border(borderWidth, borderColor, shape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            style = BilliardTheme.typography.body1.asSingleLine().copy(
                fontWeight = if (filled == 2) FontWeight.Normal else FontWeight.Bold
            ),
            color = if (filled == 2) BilliardPalette.grayCCC else Color.White,
            maxLines = 1
        )
    }
}

@Composable
    private fun PlayerProfileTabs(
    tabs: List<PlayerProfileTab>,
    pagerState: PagerState,
    onSelected: (Int) -> Unit,
    onTabsHole: (Rect) -> Unit = {}
) {
    val markColor = BilliardPalette.color12B978

    val selectedIndex = pagerState.currentPage
    // The fractional page lets tab colors blend while swiping, e.g. page 1 with offset -0.3 gives
    // 0.7.
    val continuousIndex = selectedIndex + pagerState.currentPageOffsetFraction
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BilliardTheme.colors.surface)
            .onGloballyPositioned { onTabsHole(it.guideHoleInWindow()) }
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(PlayerProfileLayout.mainTabHeight)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    tabs.forEachIndexed { index, tab ->
                        val distance = abs(continuousIndex - index)
                        // A tab's active share falls off linearly with distance: at 0.7, tab 0
                        // gets 0.3 and tab 1 gets 0.7. Tabs a full page or more away stay fully
                        // inactive.
                        val activeFraction = (1f - distance).coerceIn(0f, 1f)
                        val textColor = lerp(
                            PlayerProfileLayout.mainTabInactiveColor,
                            PlayerProfileLayout.mainTabActiveColor,
                            activeFraction
                        )
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .clickable {
                                    // Only the index is reported; moving the pager is left to the
                                    // caller.
                                    onSelected(index)
                                },
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = tab.text,
                                style = playerProfileTabTextStyle(fontWeight = FontWeight.Bold),
                                color = textColor,
                            )
                        }
                    }
                }
            }
        }
        // The divider is still drawn when the tab list is empty.
        HorizontalDivider(
            thickness = PlayerProfileLayout.hairline,
            color = BilliardTheme.colors.divider
        )
    }
}
