package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R

// Chip showing a player ranking type, with a selected state, an optional group label
// shown only while selected, and a trailing arrow icon.
@Composable
private fun PlayerRankingTypeChip(
    title: String,
    isSelected: Boolean,
    arrowExpanded: Boolean,
    selectedGroupLabel: String?,
    onClick: () -> Unit,
    testTag: String,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
    // This one color is shared by the title, the group label and the arrow, so all three switch
    // together on selection.
    val contentColor = when {
        isSelected -> BilliardTheme.colors.surface
        else -> BilliardPalette.gray666
    }
    val backgroundColor = if (isSelected) BilliardPalette.color12B978 else BilliardPalette.colorF3F3F3
    // Modifier order matters here. The background is drawn before the padding, so the fill covers
    // the padded area, and the whole padded chip is the click target. A null indication shows no
    // ripple on press.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .testTag(testTag)
            .background(color = backgroundColor, shape = shape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            )
            .padding(
                horizontal = BilliardTheme.dimens.spacingMedium,
                vertical = BilliardTheme.dimens.spacingExtraSmall,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingExtraSmall),
        ) {
            // The group label is centered under the title.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The title stays on one line and is ellipsized. It turns bold only when the chip
                // is selected.
                Text(
                    text = title,
                    color = contentColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = BilliardTheme.typography.body0.asSingleLine().copy(
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    ),
                )
                // The label appears only while the chip is selected and the text is not blank.
                // isNullOrBlank() returning false also smart-casts selectedGroupLabel to a
                // non-null String for the Text below.
                if (isSelected && !selectedGroupLabel.isNullOrBlank()) {
                    Text(
                        text = selectedGroupLabel,
                        color = contentColor,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = BilliardTheme.typography.labelExtraSmall.asSingleLine().copy(
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                }
            }
            Icon(
                painter = painterResource(R.drawable.ic_fill),
                contentDescription = "arrow_downward",
                modifier = Modifier.size(BilliardTheme.dimens.iconTiny),
                tint = contentColor,
            )
        }
    }
}
