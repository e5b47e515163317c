package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

@Composable
private fun WinBadge() {
    Box(
        modifier = Modifier
            .size(20.dp)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusSmall))
            .background(Color(0xFFE64A3D)),
        contentAlignment = Alignment.Center,
    ) {
        // Turning off font padding and lifting the text by 1dp keeps the single caption glyph
        // visually centered inside the 20dp square.
        Text(
            text = stringResource(R.string.data_wins),
            modifier = Modifier.padding(bottom = 1.dp),
            style = BilliardTheme.typography.caption.asSingleLine().copy(
                platformStyle = PlatformTextStyle(includeFontPadding = false),
            ),
            color = Color.White,
            maxLines = 1,
        )
    }
}

// Shows the label's first character, covered by the image when a URL is given.
@Composable
private fun MatchPlayerAvatar(url: String, label: String, expanded: Boolean) {
    // Clipping before the background and content keeps both the fill and the cropped image inside
    // the circle.
    Box(
        modifier = Modifier
            .size(MatchItemLayout.avatarSize)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
            .background(if (expanded) MatchItemPalette.expandedAvatar else MatchItemPalette.compactAvatar),
        contentAlignment = Alignment.Center,
    ) {
        // take(1) yields an empty string for an empty label, leaving just the colored circle.
        Text(
            text = label.take(1),
            style = BilliardTheme.typography.labelSmall.asSingleLine(),
            color = if (expanded) MatchItemPalette.expandedAvatarText else MatchItemPalette.compactAvatarText,
        )
        // A blank or whitespace-only URL skips the image so the initial stays visible. Box stacks
        // later children on top, so a loaded image covers the letter.
        if (url.isNotBlank()) {
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
