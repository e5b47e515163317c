package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

/**
 * Compact chip with a fixed 18dp height. Vertical padding is zero so the text has the full height,
 * and the label gives up space by ellipsizing.
 */
@Composable
private fun PlayerStrengthChip(score: Double) {
    Row(
        modifier = Modifier
            .height(18.dp)
            .background(BilliardPalette.colorE9F9F2, RoundedCornerShape(BilliardTheme.dimens.radiusTiny))
            .padding(horizontal = BilliardTheme.dimens.spacingSmall8, vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingExtraSmall)
    ) {
        Text(
            text = stringResource(R.string.common_player_strength),
            color = BilliardPalette.gray666,
            style = BilliardTheme.typography.superLabelExtraSmall500.asSingleLine(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // Keeps the numberH1 style but forces 12sp so the score fits the 18dp chip.
        Text(
            text = formatPlayerStrengthScore(score),
            color = BilliardPalette.color12B978,
            style = BilliardTheme.typography.numberH1
                .copy(fontSize = 12.sp)
                .asSingleLine(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Only TextAlign.End pins the name to the end edge. Any other alignment places it at the start.
 */
@Composable
private fun PlayerHistoryName(
    name: String,
    textAlign: TextAlign,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = if (textAlign == TextAlign.End) {
            Alignment.CenterEnd
        } else {
            Alignment.CenterStart
        }
    ) {
        // The test tag includes the name, so players with the same name get the same tag.
        Text(
            text = name,
            modifier = Modifier.testTag("billiard_match_player_name_$name"),
            color = Color(0xFF061A1A),
            style = BilliardTheme.typography.labelSmall.asSingleLine(),
            textAlign = textAlign,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

@Composable
private fun PlayerHistoryAvatar(avatarUrl: String, avatarLabel: String) {
    // The background colour shows behind the cropped image while it loads or when it fails.
    Box(
        modifier = Modifier
            .size(PlayerHistoryLayout.avatarSize)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
            .background(BilliardTheme.colors.commentMenuBackground),
        contentAlignment = Alignment.Center
    ) {
        // Drawn before the label so that the label, when present, sits on top.
        AsyncImage(
            model = avatarUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Without an avatar URL, the label is shown in place of the image
        if (avatarUrl.isBlank()) {
            // Clipped instead of ellipsized, so a long label is cut off at the avatar's edge.
            Text(
                text = avatarLabel,
                color = BilliardTheme.colors.primary,
                style = BilliardTheme.typography.caption.asSingleLine(),
                overflow = TextOverflow.Clip,
                maxLines = 1
            )
        }
    }
}
