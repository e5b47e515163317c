/*
 * Shows a modal bottom sheet for the match detail screen with share targets, a card of media
 * actions and a cancel button. The public composable stacks three regions: a row of share options,
 * a white rounded card of action rows, and a full-width cancel box. The three private composables
 * draw a share item, an action row and the thin separator between rows. No state is kept beyond
 * the sheet state and one remembered interaction source, and every tap is handed to a caller
 * lambda. Which rows the card holds depends on mediaMode and showQuality.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.component.ShareOption
import com.brivirio.billiard.core.ui.component.rememberDefaultShareOptions
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailMediaMode

/**
 * 直播/回看页更多操作面板。
 */
@Composable
fun MatchMoreActionSheet(
    mediaMode: MatchDetailMediaMode,
    currentQualityLabel: String,
    onDismiss: () -> Unit,
    onShareOptionClick: (ShareOption) -> Unit,
    onMiniPlayerClick: () -> Unit,
    onQualityClick: () -> Unit,
    onSpeedClick: () -> Unit,
    onReportClick: () -> Unit,
    showQuality: Boolean = true,
    shareOptions: List<ShareOption> = rememberDefaultShareOptions(),
) {
    // skipPartiallyExpanded = true makes the sheet open straight to full height instead of
    // stopping at a half-expanded step first.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Only the top corners are rounded, because the bottom edge of the sheet sits against the
    // bottom of the screen.
    val sheetShape = RoundedCornerShape(
        topStart = BilliardTheme.dimens.radiusExtraLarge,
        topEnd = BilliardTheme.dimens.radiusExtraLarge,
    )

    // A scrim tap or a downward swipe calls onDismiss, the same lambda as the cancel box, so the
    // caller cannot tell these apart. The caller is expected to stop composing the sheet when
    // onDismiss runs.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = BilliardPalette.gray100,
        shape = sheetShape
    ) {
        // navigationBarsPadding keeps the last element, the cancel box, above the system
        // navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(
                    top = BilliardTheme.dimens.spacingLarge,
                    bottom = BilliardTheme.dimens.spacingLarge,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // Each option gets weight(1f), so the row's width is split equally. For example,
                // four options each take a quarter of the width left after horizontal padding. An
                // empty list leaves the row blank, but the spacer below still adds its height.
                shareOptions.forEach { option ->
                    ShareOptionItem(
                        modifier = Modifier.weight(1f),
                        iconResId = option.iconResId,
                        label = option.label,
                        onClick = { onShareOptionClick(option) },
                    )
                }
            }

            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraLarge))

            // padding comes before clip and background, so the white card is inset from the sheet
            // edges. clip comes before background, so the fill follows the rounded corners.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
                    .background(BilliardPalette.white),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The mini-player row is always first and report is always last; the middle
                // varies.
                MoreActionRow(
                    title = stringResource(R.string.match_detail_mini_player),
                    onClick = onMiniPlayerClick,
                )
                // Live adds a quality row only when showQuality is true, Replay always adds a
                // speed row, and None adds nothing. The card therefore holds two or three rows.
                // For example, Replay gives mini player, divider, speed, divider, report.
                when (mediaMode) {
                    MatchDetailMediaMode.Live -> {
                        if (showQuality) {
                            // Each divider is placed just before the row it separates, so dividers
                            // only appear between rows and never at the card's top or bottom edge.
                            MoreActionDivider()
                            // currentQualityLabel is passed as the trailing text. A blank value
                            // hides it and leaves only the arrow.
                            MoreActionRow(
                                title = stringResource(R.string.match_detail_quality),
                                onClick = onQualityClick,
                                trailingLabel = currentQualityLabel,
                                trailingLabelColor = BilliardPalette.color12B978
                            )
                        }
                    }
                    MatchDetailMediaMode.Replay -> {
                        MoreActionDivider()
                        MoreActionRow(
                            title = stringResource(R.string.match_detail_playback_speed),
                            onClick = onSpeedClick,
                        )
                    }
                    // With None the card shows only the mini-player and report rows, with one
                    // divider between them.
                    MatchDetailMediaMode.None -> Unit
                }
                MoreActionDivider()
                MoreActionRow(
                    title = stringResource(R.string.match_detail_report),
                    onClick = onReportClick,
                )
            }

            Spacer(
                modifier = Modifier.height(BilliardTheme.dimens.spacingExtraLarge)
            )
            // padding is applied before clickable, so the touch area and ripple cover only the
            // inset, rounded 48dp box and not the outer margin.
            Box(
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                    .height(48.dp)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
                    .background(BilliardPalette.gray300)
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(com.brivirio.billiard.core.ui.R.string.common_cancel),
                    color = BilliardTheme.colors.monthTextColor,
                    style = BilliardTheme.typography.subtitle700.asSingleLine(),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * The caller's modifier (here the weight) comes first. fillMaxWidth then fills only the weighted
 * slot, not the whole row.
 */
@Composable
private fun ShareOptionItem(
    modifier: Modifier = Modifier,
    iconResId: Int,
    label: String,
    onClick: () -> Unit,
) {
    // indication = null turns off the press ripple on share items. The interaction source is
    // remembered, so it persists across recompositions.
    val interactionSource = remember { MutableInteractionSource() }

    Column(
        modifier = modifier.fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,

    ) {
        // Color.Unspecified keeps the drawable's own colors instead of tinting it. The description
        // is null because the label below names the option.
        Icon(
            painter = painterResource(iconResId),
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = Color.Unspecified,
        )
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall8))
        Text(
            text = label,
            color = BilliardPalette.gray666,
            textAlign = TextAlign.Center,
            style = BilliardTheme.typography.caption.asSingleLine(),
        )
    }

}

/**
 * Each row is a fixed 50dp high, with the title at the start and the trailing group pushed to the
 * end by SpaceBetween.
 */
@Composable
private fun MoreActionRow(
    title: String,
    onClick: () -> Unit,
    trailingLabel: String? = null,
    trailingLabelColor: Color = BilliardTheme.colors.onSurface,
) {
    // clickable is placed before padding, so the whole row width, including the horizontal
    // padding, is tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = title,
            color = BilliardTheme.colors.monthTextColor,
            style = BilliardTheme.typography.subtitle1.copy(
                fontWeight = FontWeight.Normal
            ).asSingleLine(),
        )
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Null and whitespace-only labels skip both the text and its spacer, so the arrow is
            // not shifted by an empty gap. After the check, trailingLabel is smart-cast to String
            // for the Text call.
            if (!trailingLabel.isNullOrBlank()) {
                Text(
                    text = trailingLabel,
                    color = trailingLabelColor,
                    style = BilliardTheme.typography.body2.asSingleLine(),
                )
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
            }

            // The arrow is drawn on every row at a fixed 6 by 10 dp, whether or not a trailing
            // label is shown.
            Icon(
                painter = painterResource(id = com.brivirio.billiard.core.ui.R.drawable.ic_mine_item_arrow),
                contentDescription = null,
                modifier = Modifier.size(
                    width = 6.dp,
                    height = 10.dp
                ),
                tint = BilliardPalette.color292D32,
            )
        }

    }
}

@Composable
private fun MoreActionDivider() {
    // Dividers sit directly in the card's Column without the rows' horizontal padding. They span
    // the full card width, while row text is inset.
    HorizontalDivider(
        modifier = Modifier
            .fillMaxWidth(),
        thickness = 0.5.dp,
        color = BilliardTheme.colors.divider
    )
}
