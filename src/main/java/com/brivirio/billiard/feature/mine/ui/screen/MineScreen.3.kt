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
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.UserProfile
import com.brivirio.billiard.core.ui.component.immersiveTopBarInsets
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R

// Header of the mine screen: background image, avatar, and either the guest prompt with a
// login button or the profile nickname, masked phone and edit button.
@Composable
internal fun MineHeader(
    isLoading: Boolean,
    isLogin: Boolean,
    profile: UserProfile?,
    onLoginClick: () -> Unit,
    onEditClick: () -> Unit,
) {
    // A session only counts as logged in once its profile has also arrived, so a logged-in state
    // without a profile renders like a guest once loading ends.
    val loggedIn = isLogin && profile != null
    // A missing profile or mobile is passed as an empty string, so the masking helper always gets
    // a non-null value; only a non-null result shows a phone line.
    val maskedMobile = maskBoundMobileOrNull(profile?.mobile ?: "")
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(187.dp),
        contentAlignment = Alignment.BottomStart
    ) {
        // matchParentSize keeps the image from affecting the Box size, so the header stays at
        // 187dp and Crop fills it.
        Image(
            painter = painterResource(R.drawable.ic_mine_header_bg),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop
        )

        // Insets are applied before the page padding, so the content sits below the status bar.
        // The BottomStart alignment anchors this row to the bottom of the fixed-height header.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(immersiveTopBarInsets())
                .padding(
                    start = MineLayout.pageHorizontalPadding,
                    end = MineLayout.pageHorizontalPadding,
                    bottom = MineLayout.headerContentBottomPadding,
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The avatar gets the combined loggedIn flag, not the raw isLogin.
            MineAvatar(loggedIn, isLoading, profile)
            Spacer(Modifier.width(BilliardTheme.dimens.spacingLarge))
            // While loading, the profile branch is shown with placeholders even for guests, so the
            // guest prompt never flashes during loading.
            if (!isLoading && !loggedIn) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = stringResource(R.string.mine_profile_guest_name),
                            style = BilliardTheme.typography.titleModule.asSingleLine(),
                            color = BilliardTheme.colors.onPrimary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                        // The tag has a fixed 32x18dp size, so a longer tag string will be
                        // clipped.
                        Box(
                            modifier = Modifier
                                .width(32.dp)
                                .height(18.dp)
                                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusSmall))
                                .background(Color.White.copy(alpha = 0.6f)),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(R.string.mine_profile_guest_tag),
                                modifier = Modifier.padding(bottom = 1.dp),
                                style = BilliardTheme.typography.labelExtraSmall.asSingleLine(),
                                color = BilliardTheme.colors.onPrimary,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = stringResource(R.string.mine_login_tips),
                        style = BilliardTheme.typography.caption,
                        color = BilliardTheme.colors.onPrimary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Spacer(Modifier.width(32.dp))
                Surface(
                    modifier = Modifier
                        .width(MineLayout.guestLoginButtonWidth)
                        .height(MineLayout.guestLoginButtonHeight)
                        .clickable(onClick = onLoginClick),
                    shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
                    color = Color.White,
                ) {
                }
            } else {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The loading placeholder wins over any nickname. A null or blank nickname
                    // falls back to the default string.
                    val nickname = when {
                        isLoading -> stringResource(R.string.mine_profile_loading)
                        profile?.nickname.isNullOrBlank() -> stringResource(R.string.mine_profile_nickname_default)
                        else -> profile?.nickname.orEmpty()
                    }
                    Text(
                        modifier = Modifier.fillMaxWidth(),
                        text = nickname,
                        style = BilliardTheme.typography.titleModule.asSingleLine(),
                        color = BilliardTheme.colors.onPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // A null phoneText means neither the spacer nor the phone line is drawn, so
                    // the nickname stays alone.
                    val phoneText = when {
                        isLoading -> stringResource(R.string.common_loading)
                        maskedMobile != null -> stringResource(
                            R.string.mine_profile_phone_label,
                            maskedMobile,
                        )

                        else -> null
                    }
                    if (phoneText != null) {
                        Spacer(Modifier.height(BilliardTheme.dimens.spacingSmall))
                        Text(
                            text = phoneText,
                            style = BilliardTheme.typography.body1.asSingleLine(),
                            color = BilliardTheme.colors.onPrimary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // The edit button also appears during loading if the profile is already present,
                // because only loggedIn is checked here.
                if (loggedIn) {
                    Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
                    // Clip comes before background and clickable, so both the fill and the ripple
                    // stay circular. The fill is white at alpha 0x26, about 15%.
                    Box(
                        modifier = Modifier
                            .size(MineLayout.editButtonSize)
                            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                            .background(Color(0x26FFFFFF))
                            .clickable(onClick = onEditClick),
                        contentAlignment = Alignment.Center,
                    ) {
                        // An Unspecified tint keeps the drawable's own colours.
                        Icon(
                            painter = painterResource(R.drawable.ic_mine_edit),
                            contentDescription = stringResource(R.string.mine_edit_profile_content_description),
                            modifier = Modifier.size(BilliardTheme.dimens.iconMedium),
                            tint = Color.Unspecified,
                        )
                    }
                }
            }
        }
    }
}
