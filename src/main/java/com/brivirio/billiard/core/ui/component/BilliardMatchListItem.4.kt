package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import com.brivirio.billiard.core.ui.theme.BilliardTheme

// Compact match card: a tappable background, the meta row, an optional title trailing
// slot, the players row, the status pills and an optional bottom divider.
@Composable
private fun CompactMatchListItem(
    model: BilliardMatchListItemUiModel,
    modifier: Modifier,
    onClick: (() -> Unit)?,
    onReservationClick: (() -> Unit)?,
    onReplayClick: (() -> Unit)?,
    onLiveClick: (() -> Unit)?,
    onLeftPlayerClick: (() -> Unit)?,
    onRightPlayerClick: (() -> Unit)?,
    titleTrailing: (@Composable () -> Unit)?,
    dividerColor: Color?,
    showDivider: Boolean,
    onReservationHole: ((Rect) -> Unit)? = null,
) {
    val dividerTint = dividerColor ?: BilliardTheme.colors.divider
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(MatchItemLayout.matchHeight),
    ) {
        // Drawn first so the rows after it sit above it; taps on their own click targets reach
        // them first, and taps elsewhere fall through to the card. matchParentSize fills the
        // fixed-height box without changing its measurement.
        Box(
            modifier = Modifier
                .matchParentSize()
                .testTag("billiard_match_card_${model.id}")
                .then(
                    if (onClick == null) {
                        // With no onClick the card gets no click handler, ripple or button role.
                        Modifier
                    } else {
                        Modifier.clickable(
                            role = Role.Button,
                            onClick = onClick,
                        )
                    },
                ),
        )
        MatchMetaRow(model, false)
        if (titleTrailing != null) {
            // Overlays the top-end of the meta row at the same metaTop, so it does not shift the
            // row.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(
                        top = MatchItemLayout.metaTop,
                        end = BilliardTheme.dimens.spacingLarge,
                    ),
            ) {
                titleTrailing()
            }
        }
        // Rows are placed by fixed offsets from the top, not stacked, so a taller child overlaps
        // its neighbours instead of pushing them down.
        MatchPlayersRow(
            model,
            false,
            onReservationClick,
            onLeftPlayerClick,
            onRightPlayerClick,
            Modifier
                .align(Alignment.TopCenter)
                .offset(y = MatchItemLayout.playersTop),
            onReservationHole,
        )
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = MatchItemLayout.statusTop)
                .height(MatchItemLayout.statusHeight),
            contentAlignment = Alignment.Center,
        ) {
            MatchStatusPills(model, false, onReplayClick, onLiveClick)
        }
        if (showDivider) {
            // Aligned to the bottom inside the fixed height, so the divider never adds height.
            HorizontalDivider(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(
                        horizontal = BilliardTheme.dimens.spacingLarge,
                    ),
                thickness = MatchItemLayout.dividerHeight,
                color = dividerTint,
            )
        }
    }
}
