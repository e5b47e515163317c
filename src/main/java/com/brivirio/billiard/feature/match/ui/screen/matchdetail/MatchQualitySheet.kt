/*
 * Shows a modal bottom sheet listing live stream channels so the user can pick one, with the row
 * whose url equals selectedUrl shown in bold green with a check icon. MatchQualitySheet builds the
 * sheet, then a header with a back icon and a centred title, then one row per channel with thin
 * dividers between rows. Free channels get an orange gradient trial badge next to their label. The
 * sheet keeps no selection state: tapping a row only passes that channel to onQualitySelected, so
 * the caller must update selectedUrl and close the sheet if it wants either.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.data.repository.MatchLiveChannel
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.match.R

/** 清晰度选择面板 */
@Composable
fun MatchQualitySheet(
    options: List<MatchLiveChannel>,
    selectedUrl: String,
    onDismiss: () -> Unit,
    onQualitySelected: (MatchLiveChannel) -> Unit,
    onBack: () -> Unit = onDismiss,
) {
    // skipPartiallyExpanded = true opens the sheet straight to full height, with no half-expanded
    // stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Swiping down or tapping outside the sheet calls onDismiss. The back icon calls onBack, which
    // is the same lambda unless the caller passes a different one.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(
            topStart = BilliardTheme.dimens.radiusExtraLarge,
            topEnd = BilliardTheme.dimens.radiusExtraLarge,
        ),
        containerColor = BilliardPalette.gray100,
    ) {
        // navigationBarsPadding keeps the last row above the system navigation bar.
        Column(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(bottom = BilliardTheme.dimens.spacingLarge),
        ) {
            QualitySheetHeader(onBack = onBack)
            // 选项列表（每项可含免费试看标签）
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusLarge))
                    .background(BilliardTheme.colors.surface),
            ) {
                // A divider is drawn before every row except the first, so n options give n-1
                // dividers. An empty list leaves an empty rounded card under the header.
                options.forEachIndexed { index, channel ->
                    if (index > 0) {
                        HorizontalDivider(
                            modifier = Modifier.fillMaxWidth(),
                            thickness = 0.5.dp,
                            color = BilliardTheme.colors.divider,
                        )
                    }
                    // A blank name (empty or only whitespace) falls back to the HD string.
                    // Selection compares urls, so two channels with the same url both show as
                    // selected, and no row is highlighted if none matches. remember keyed on the
                    // callback and the channel reuses the same click lambda across recompositions
                    // until either of them changes.
                    QualityOptionRow(
                        label = channel.name.ifBlank { stringResource(R.string.match_detail_quality_hd) },
                        selected = channel.url == selectedUrl,
                        isFree = channel.isFree,
                        onClick = remember(onQualitySelected, channel) { { onQualitySelected(channel) } },
                    )
                }
            }
        }
    }
}

@Composable
private fun QualitySheetHeader(onBack: () -> Unit) {
    // The Box stacks the icon and the title. The icon is pinned to the start, while the title
    // stays centred across the full width, unaffected by the icon.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(vertical = BilliardTheme.dimens.spacingLarge)
            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        contentAlignment = Alignment.Center,
    ) {
        // Only the 24dp icon itself is clickable, not the whole header.
        Icon(
            painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_back_24),
            contentDescription = stringResource(com.brivirio.billiard.core.ui.R.string.common_back),
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(24.dp)
                .clickable(onClick = onBack),
            tint = BilliardTheme.colors.monthTextColor,
        )
        Text(
            text = stringResource(R.string.match_detail_quality),
            textAlign = TextAlign.Center,
            style = BilliardTheme.typography.subtitle700,
            color = BilliardTheme.colors.monthTextColor
        )
    }
}

@Composable
private fun QualityOptionRow(
    label: String,
    selected: Boolean,
    isFree: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(
                horizontal = BilliardTheme.dimens.spacingLarge,
                vertical = BilliardTheme.dimens.spacingLarge,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // A selected row changes both the font weight and the colour, so the selection is not
        // shown by colour alone.
        Text(
            text = label,
            style = BilliardTheme.typography.subtitle1.copy(fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal),
            color = if (selected) BilliardPalette.color12B978 else BilliardTheme.colors.onSurface,
        )
        if (isFree) {
            Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
            QualityTrialBadge(text = stringResource(R.string.match_detail_quality_trial))
        }
        // The weighted spacer takes up all the free width, pushing the check icon or its
        // placeholder to the end edge.
        Spacer(Modifier.weight(1f))
        if (selected) {
            Icon(
                painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_selected_true),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = BilliardPalette.color12B978,
            )
        } else {
            // An unselected row reserves the same 24dp width as the check icon, so the trailing
            // edge lines up in both states.
            Spacer(Modifier.width(24.dp))
        }
    }
}

@Composable
private fun QualityTrialBadge(text: String) {
    // The badge has a fixed 18dp height and a left-to-right gradient. A single-line text style
    // keeps a long label from wrapping inside that height.
    Box(
        modifier = Modifier
            .height(18.dp)
            .background(
                brush = Brush.horizontalGradient(
                    listOf(Color(0xFFEA6920), Color(0xFFF49661)),
                ),
                shape = RoundedCornerShape(BilliardTheme.dimens.radiusSmall),
            )
            .padding(horizontal = BilliardTheme.dimens.spacingSmall),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            style = BilliardTheme.typography.labelExtraSmall.asSingleLine(),
            color = Color.White,
        )
    }
}
