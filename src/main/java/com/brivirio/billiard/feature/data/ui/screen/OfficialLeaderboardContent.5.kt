package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.platform.testTag
import com.brivirio.billiard.core.ui.component.transparentShadow
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.ui.vm.RankingGroupListUiState

// Surface with a drop shadow that lays out the ranking group list inside it.
@Composable
private fun PlayerRankingGroupMenu(
    groupState: RankingGroupListUiState,
    selectedGroupId: String,
    onGroupSelected: (String) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val surfaceColor = BilliardTheme.colors.surface
    // Keep this radius equal to the one in the drop shadow's shape, or the shadow's corners will
    // not line up with the surface's corners.
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)

    // The shadow is set in the modifier passed to Surface, so it is drawn before the Surface clips
    // to its shape.
    Surface(
        modifier = modifier
            .testTag("player_ranking_group_menu")
            .dropShadow(RoundedCornerShape(BilliardTheme.dimens.radiusMedium), transparentShadow())
            // Swallows clicks so they do not reach the content behind the menu.
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {},
            ),
        shape = shape,
        color = surfaceColor,
    ) {
        // These arguments are positional and in a different order from this function's parameters,
        // so check any reordering against the callee's signature.
        PlayerRankingGroupMenuContent(groupState, onRetry, selectedGroupId, onGroupSelected)
    }
}
