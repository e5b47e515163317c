/*
 * Composables that build settings screens out of rounded surface cards. Card groups clip a
 * full-width Column to a rounded shape and paint it, then stack their content top to bottom. Rows
 * are meant to go inside a group; each row shows a label and then either a spinner or an optional
 * value with an arrow. A divider under each row separates rows inside the same clipped card. The
 * page spacer puts vertical space between cards, and the centered action card is a standalone
 * tappable card. No state is shared, and every visual setting comes from the theme.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

@Composable
internal fun SettingsCardGroup(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The clip comes before the background, so the surface color is painted only inside the
    // rounded shape. Content keeps the column's top-start arrangement.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusLarge))
            .background(BilliardTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        content()
    }
}

/** Same as [SettingsCardGroup], but with the medium corner radius. */
@Composable
internal fun SettingsCardGroup8(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
            .background(BilliardTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        content()
    }
}

/**
 * A row with a null onClick is not clickable but still shows the arrow. Loading also disables
 * clicks until it is cleared.
 */
@Composable
internal fun SettingsCardRow(
    label: String,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    value: String? = null,
    loading: Boolean = false,
    showDivider: Boolean = true,
    testTag: String? = null,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(if (testTag != null) Modifier.testTag(testTag) else Modifier)
            .clickable(enabled = onClick != null && !loading) { onClick?.invoke() },
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                color = BilliardPalette.black,
                style = BilliardTheme.typography.body2.asSingleLine(),
            )
            // While loading, the spinner replaces both the value and the arrow.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = BilliardTheme.colors.auxiliaryColorGreen,
                    strokeWidth = 2.dp,
                )
            } else {
                // A null or empty value draws neither text nor spacer, only the arrow. For
                // example, value "On" gives "On", a small gap, then the arrow.
                if (!value.isNullOrEmpty()) {
                    Text(
                        text = value,
                        color = BilliardPalette.gray666,
                        style = BilliardTheme.typography.body1.asSingleLine(),
                    )
                    Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                }
                Image(
                    painter = painterResource(R.drawable.ic_mine_item_arrow),
                    contentDescription = null,
                    modifier = Modifier
                        .width(6.dp)
                        .height(10.dp),
                )
            }
        }
        // The divider sits outside the padded Row, so it spans the full card width.
        if (showDivider) {
            HorizontalDivider(color = BilliardTheme.colors.divider)
        }
    }
}

@Composable
internal fun SettingsPageSpacer() {
    Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
}

@Composable
internal fun SettingsCenteredActionCard(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    textColor: Color = BilliardTheme.colors.error,
    loading: Boolean = false,
    enabled: Boolean = true,
    testTag: String? = null,
) {
    // Clicks are off when enabled is false or loading is true. Either way the card still draws at
    // full size.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusLarge))
            .background(BilliardTheme.colors.surface)
            .then(if (testTag != null) Modifier.testTag(testTag) else Modifier)
            .clickable(enabled = enabled && !loading, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (loading) {
            // The spinner takes textColor, so it matches the label it replaces. By default that is
            // the theme's error color.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = textColor,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = text,
                color = textColor,
                style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold).asSingleLine(),
            )
        }
    }
}
