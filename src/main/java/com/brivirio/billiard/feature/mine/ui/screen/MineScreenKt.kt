package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R

@Composable
private fun InviteBanner(
    onInviteClick: () -> Unit,
) {
    // Horizontal padding sits in the Surface modifier before its shape and color are drawn, so it
    // insets the white card from the screen edges rather than padding its content.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(MineLayout.inviteBannerHeight)
            .padding(horizontal = MineLayout.entryCardHorizontalPadding),
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium),
        color = Color.White,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(horizontal = MineLayout.inviteBannerPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_mine_invite_people),
                contentDescription = null,
                modifier = Modifier.size(MineLayout.inviteBannerIconSize),
            )
            Spacer(modifier = Modifier.width(MineLayout.inviteBannerTextSpacing))
            // The weight makes the text column take whatever width is left after the icon, spacers
            // and fixed-size button. Long titles then ellipsize instead of pushing the button off
            // the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.mine_invite_banner_title),
                    style = BilliardTheme.typography.subtitle500.asSingleLine()
                        .copy(fontWeight = FontWeight.Normal),
                    color = Color(0xFF0C0C0D),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = stringResource(R.string.mine_invite_banner_subtitle),
                    style = BilliardTheme.typography.caption.asSingleLine(),
                    color = BilliardPalette.gray999,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            Spacer(modifier = Modifier.width(MineLayout.inviteBannerButtonSpacing))
            // Only this button reacts to taps. The rest of the banner is not clickable.
            Surface(
                modifier = Modifier
                    .width(MineLayout.inviteBannerButtonWidth)
                    .height(MineLayout.inviteBannerButtonHeight)
                    .clickable(onClick = onInviteClick),
                shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
                color = BilliardPalette.color12B978,
            ) {
                Text(
                    text = stringResource(R.string.mine_invite_banner_button),
                    style = BilliardTheme.typography.subBody.asSingleLine()
                        .copy(fontWeight = FontWeight.Medium),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

@Composable
private fun MineErrorBanner(
    error: AppError,
    onRefresh: () -> Unit,
) {
    // The whole row is the retry target, not just the retry label. Padding comes after clickable,
    // so the padded area also responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(BilliardTheme.colors.error.copy(alpha = 0.08f))
            .clickable(onClick = onRefresh)
            .padding(
                horizontal = BilliardTheme.dimens.spacingLarge,
                vertical = BilliardTheme.dimens.spacingSmall,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight keeps the retry label at its natural width at the end. The message has no
        // maxLines, so long errors wrap and make the banner taller.
        Text(
            text = errorText(error),
            modifier = Modifier.weight(1f),
            color = BilliardTheme.colors.error,
            style = BilliardTheme.typography.body2,
        )
        Text(
            text = stringResource(R.string.common_retry),
            color = BilliardTheme.colors.primary,
            style = BilliardTheme.typography.body2,
            fontWeight = FontWeight.Medium,
        )
    }
}
