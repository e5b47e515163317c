package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

/**
 * Fixed-height pill with fully rounded ends. A null border draws no outline, and text that doesn't
 * fit is clipped at the edge without an ellipsis.
 */
@Composable
private fun MatchStatusPill2(
    text: String,
    background: Color,
    border: Color?,
    expanded: Boolean,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
    // Clip comes before background so the fill follows the rounded shape. The border uses the same
    // shape so its outline matches.
    Box(
        modifier = modifier
            .height(MatchItemLayout.statusHeight)
            .clip(shape)
            .background(background)
            .then(
                if (border == null) {
                    // An empty Modifier keeps the chain unchanged when there is no border.
                    Modifier
                } else {
                    Modifier.border(MatchItemLayout.statusBorderWidth, border, shape)
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 6.dp),
            color = MatchItemPalette.scoreGreen,
            overflow = TextOverflow.Clip,
            maxLines = 1,
            // Expanded items use the smaller label style.
            style = if (expanded) {
                BilliardTheme.typography.labelExtraSmall.asSingleLine()
            } else {
                BilliardTheme.typography.caption.asSingleLine()
            },
        )
    }
}

@Composable
private fun MatchChannelRow(
    channels: List<BilliardMatchChannelUiModel>,
    markerStyle: BilliardMatchChannelMarkerStyle,
    expanded: Boolean,
    modifier: Modifier,
) {
    // An empty list renders nothing, so no padded, scrollable empty row takes up space.
    if (channels.isEmpty()) {
        return
    }
    // Padding is applied after horizontalScroll, so it sits inside the scrolled content and
    // scrolls away with the first and last channel.
    Row(
        modifier = modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        horizontalArrangement = Arrangement.spacedBy(
            if (expanded) {
                BilliardTheme.dimens.spacingSmall
            } else {
                BilliardTheme.dimens.spacingMedium
            },
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        channels.forEach { channel ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                MatchChannelMarker(model = channel, style = markerStyle)
                // Dot markers get an offset2 gap before the name; every other marker style gets
                // spacingExtraSmall.
                Spacer(
                    modifier = Modifier.width(
                        if (markerStyle == BilliardMatchChannelMarkerStyle.Dot) {
                            BilliardTheme.dimens.offset2
                        } else {
                            BilliardTheme.dimens.spacingExtraSmall
                        },
                    ),
                )
                Text(
                    text = channel.name,
                    color = if (expanded) {
                        MatchItemPalette.expandedMetaText
                    } else {
                        BilliardTheme.colors.secondaryText
                    },
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                    style = BilliardTheme.typography.caption.asSingleLine(),
                )
            }
        }
    }
}
