package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brivirio.billiard.core.data.repository.MineEntryType
import com.brivirio.billiard.core.data.repository.UserProfile
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R

/**
 * Circular avatar that shows the remote image or the bundled default.
 */
@Composable
private fun MineAvatar(
    displayAsLogin: Boolean,
    loading: Boolean,
    userProfile: UserProfile?
) {
    // Any area of the circle the image leaves unpainted shows this background color.
    Surface(
        modifier = Modifier.size(MineLayout.avatarSize),
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
        color = BilliardTheme.colors.commentMenuSelectedBackground,
        border = BorderStroke(1.dp, Color.White),
        shadowElevation = 0.dp,
        tonalElevation = 0.dp
    ) {
        // Box is needed because matchParentSize is only available in BoxScope; it sizes the image
        // to the avatar circle without affecting the Box's own size.
        Box(contentAlignment = Alignment.Center) {
            // The remote avatar is shown only for a logged-in, loaded profile with a usable URL.
            if (displayAsLogin && !loading && !userProfile?.avatarUrl.isNullOrBlank()) {
                AsyncImage(
                    model = userProfile?.avatarUrl,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .matchParentSize()
                        .border(
                            width = 1.dp,
                            color = Color.White,
                            shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
                        )
                )
            } else {
                // Loading, logged-out, and null or blank URLs all land here, so AsyncImage is
                // never handed an empty model.
                Image(
                    painter = painterResource(id = R.drawable.ic_default_avatar2),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .matchParentSize()
                        .border(
                            width = 1.dp,
                            color = Color.White,
                            shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
                        )
                )
            }
        }
    }
}

/**
 * Horizontal padding sits outside the Surface to inset the white card from the screen edges.
 * Vertical padding sits inside it, so the white background extends above and below the actions.
 */
@Composable
private fun QuickActionsCard(
    showCommentsBadge: Boolean,
    onActionClick: (MineEntryType) -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = MineLayout.entryCardHorizontalPadding),
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium),
        color = Color.White,
        shadowElevation = 0.dp,
        tonalElevation = 0.dp
    ) {
        QuickActions(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = MineLayout.quickActionCardVerticalPadding),
            showCommentsBadge = showCommentsBadge,
            onActionClick = onActionClick
        )
    }
}
