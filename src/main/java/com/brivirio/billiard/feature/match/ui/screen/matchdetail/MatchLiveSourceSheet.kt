/*
 * Shows a bottom sheet that lists live-stream lines for a match and reports which one the user
 * picks. The public composable builds the sheet and hands a title, one row per channel, and a
 * cancel button to an adaptive dialog layout, then lays a close icon over its top-right corner. A
 * row tap passes only the row's list index to onSourceClick. Cancel, the close icon and the
 * sheet's own dismiss request all call the same onDismiss, so the caller decides when the sheet
 * leaves the screen.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.brivirio.billiard.core.data.repository.MatchLiveChannel
import com.brivirio.billiard.core.ui.component.BilliardAdaptiveDialogLayout
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.core.ui.R as CoreUiR

/**
 * 直播线路 ModalBottomSheet
 */
@Composable
fun MatchLiveSourceSheet(
    sources: List<MatchLiveChannel>,
    onSourceClick: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    // Skipping the partially expanded state makes the sheet open straight to full height, so every
    // row is reachable without a second drag.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // The sheet does not hide itself when a line is picked; it stays open until the caller stops
    // composing it, usually from onDismiss or after handling onSourceClick.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(
            topStart = BilliardTheme.dimens.radiusExtraLarge,
            topEnd = BilliardTheme.dimens.radiusExtraLarge
        ),
        containerColor = BilliardTheme.colors.surface,
        tonalElevation = MatchLiveSourceSheetLayout.sheetElevation,
        scrimColor = MatchLiveSourceSheetLayout.scrimColor
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            // With an empty sources list no rows are emitted, and the sheet shows only the title,
            // the cancel button and the close icon.
            BilliardAdaptiveDialogLayout(
                title = { MatchLiveSourceTitle() },
                content = {
                    sources.forEachIndexed { index, channel ->
                        MatchLiveSourceItem(
                            index = index,
                            channel = channel,
                            showDivider = index < sources.lastIndex,
                            onClick = { onSourceClick(index) }
                        )
                    }
                },
                actions = {
                    MatchLiveSourceCancelButton(onClick = onDismiss)
                },
                modifier = Modifier.fillMaxWidth(),
                contentModifier = Modifier.fillMaxWidth()
            )
            // This Box is declared after the dialog layout inside the same parent Box, so it is
            // drawn on top and the close icon overlays the layout's top-right corner instead of
            // taking layout space.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(
                        top = BilliardTheme.dimens.spacingLarge,
                        end = BilliardTheme.dimens.spacingLarge
                    )
            ) {
                // Color.Unspecified leaves the drawable's own colours untinted, and because
                // clickable comes after size, the tap area is exactly the icon's size.
                Icon(
                    painter = painterResource(id = R.drawable.ic_match_live_source_close),
                    contentDescription = stringResource(R.string.match_detail_live_source_close),
                    modifier = Modifier
                        .size(MatchLiveSourceSheetLayout.closeSize)
                        .clickable(onClick = onDismiss),
                    tint = Color.Unspecified
                )
            }
        }
    }
}

/**
 * The title sits in a fixed-height box and is pinned to the top with padding, so its height does
 * not depend on the text's line height.
 */
@Composable
private fun MatchLiveSourceTitle() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(MatchLiveSourceSheetLayout.titleHeight)
    ) {
        Text(
            text = stringResource(R.string.match_detail_live_source_title),
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = BilliardTheme.dimens.spacingMedium),
            color = MatchLiveSourceSheetLayout.secondaryTextColor,
            style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Normal),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * The divider is aligned inside the row's own fixed-height Box, so it overlaps the row's bottom
 * edge rather than adding height between rows.
 */
@Composable
private fun MatchLiveSourceItem(
    index: Int,
    channel: MatchLiveChannel,
    showDivider: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(MatchLiveSourceSheetLayout.sourceHeight)
            .clickable(onClick = onClick)
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.match_detail_live_source_line, index + 1),
                color = MatchLiveSourceSheetLayout.primaryTextColor,
                style = BilliardTheme.typography.subtitle1.copy(fontWeight = FontWeight.Normal),
                textAlign = TextAlign.Center
            )
            // A blank or whitespace-only name is left out entirely, so such a row shows just the
            // line label while keeping the same fixed height.
            if (channel.name.isNotBlank()) {
                Text(
                    text = channel.name,
                    color = MatchLiveSourceSheetLayout.secondaryTextColor,
                    style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Normal),
                    textAlign = TextAlign.Center
                )
            }
        }
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(
                        horizontal = BilliardTheme.dimens.spacingExtraSmall
                    ),
                thickness = MatchLiveSourceSheetLayout.dividerHeight,
                color = MatchLiveSourceSheetLayout.dividerColor
            )
        }
    }
}

/**
 * Cancel adds no logic of its own; it fires the same callback as the close icon and the sheet's
 * dismiss request.
 */
@Composable
private fun MatchLiveSourceCancelButton(
    onClick: () -> Unit
) {
    // navigationBarsPadding lifts the button clear of the system navigation bar, and the bottom
    // padding adds a fixed gap beneath it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(bottom = BilliardTheme.dimens.spacingMedium),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Horizontal padding is applied before height, border and clickable, so the drawn outline
        // and the tap target are both inset from the sheet edges by the same amount.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge20)
                .height(MatchLiveSourceSheetLayout.cancelHeight)
                .border(
                    width = MatchLiveSourceSheetLayout.cancelBorderWidth,
                    color = MatchLiveSourceSheetLayout.cancelBorderColor,
                    shape = RoundedCornerShape(BilliardTheme.dimens.radiusLarge)
                )
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(CoreUiR.string.common_cancel),
                color = MatchLiveSourceSheetLayout.primaryTextColor,
                style = asSingleLine(BilliardTheme.typography.subtitle1.copy(fontWeight = FontWeight.Normal)),
                textAlign = TextAlign.Center
            )
        }
        // The spacer adds a small gap below the bordered button, after the bottom padding and the
        // navigation bar inset.
        Spacer(
            modifier = Modifier.height(BilliardTheme.dimens.spacingSmall)
        )
    }
}
