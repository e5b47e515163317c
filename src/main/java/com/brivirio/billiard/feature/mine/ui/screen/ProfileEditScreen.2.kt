package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R

// Avatar picker: shows the avatar or a default image, a camera label to pick a new one,
// and an overlay with a progress indicator while uploading.
@Composable
private fun ProfileAvatarPicker(
    avatarModel: String,
    enabled: Boolean,
    uploading: Boolean,
    onClick: () -> Unit
) {
    // Children stack in declaration order: avatar, camera label at bottom end, then the optional
    // upload overlay.
    Box(
        modifier = Modifier.size(ProfileEditLayout.avatarSize),
        contentAlignment = Alignment.Center
    ) {
        Surface(
            modifier = Modifier.matchParentSize(),
            shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
            color = BilliardTheme.colors.commentMenuSelectedBackground
        ) {
            // isNotBlank, not isNotEmpty, so a whitespace-only model also falls back to the
            // bundled default avatar.
            if (avatarModel.isNotBlank()) {
                // Crop plus clip fills the circle with non-square images instead of letterboxing
                // them.
                AsyncImage(
                    model = avatarModel,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle)),
                    contentScale = ContentScale.Crop
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.ic_default_avatar),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle)),
                    contentScale = ContentScale.Crop
                )
            }
        }

        // Only this label is clickable, not the whole avatar. Clicks are gated by `enabled` alone,
        // not by `uploading`.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .size(ProfileEditLayout.avatarLabelHeight)
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                .background(ProfileEditLayout.avatarLabelBackground)
                .clickable(enabled = enabled, onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // Color.Unspecified keeps the drawable's own colors instead of tinting it.
            Icon(
                painter = painterResource(R.drawable.ic_carme),
                contentDescription = null,
                modifier = Modifier.size(20.dp).clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle)),
                tint = Color.Unspecified
            )
        }

        // Declared last so it draws over both the image and the label. It has no pointer handling,
        // so it does not swallow taps on the label.
        if (uploading) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        BilliardTheme.colors.brandDark.copy(alpha = 0.55f),
                        RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
                    ),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(BilliardTheme.dimens.iconMedium),
                    color = BilliardTheme.colors.onPrimary,
                    strokeWidth = ProfileEditLayout.progressStrokeWidth
                )
            }
        }
    }
}

@Composable
private fun AvatarSourceDialog(onGallery: () -> Unit, onCamera: () -> Unit, onDismiss: () -> Unit) {
    // Back press or a tap outside calls onDismiss. Picking a row only calls its callback, so the
    // caller must hide the dialog itself.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(BilliardTheme.dimens.radiusCard), color = BilliardTheme.colors.background) {
            Column(Modifier.width(ProfileEditLayout.dialogWidth).padding(ProfileEditLayout.dialogHorizontalPadding, ProfileEditLayout.dialogVerticalPadding)) {
                androidx.compose.material3.Text(stringResource(R.string.mine_avatar_source), fontSize = ProfileEditLayout.dialogTitleFontSize, fontWeight = FontWeight.Medium, color = BilliardTheme.colors.textPrimary, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(BilliardTheme.dimens.cardGapLarge))
                // The gallery row reuses the label's icon. The camera row uses a different one.
                SourceRow(stringResource(R.string.mine_avatar_gallery), R.drawable.ic_carme, onGallery)
                Spacer(Modifier.height(BilliardTheme.dimens.spacingMedium))
                SourceRow(stringResource(R.string.mine_avatar_camera), R.drawable.ic_pai, onCamera)
            }
        }
    }
}

@Composable
private fun SourceRow(label: String, iconRes: Int, onClick: () -> Unit) {
    // Clip comes before background and clickable so the fill and ripple follow the rounded shape.
    // Padding comes after clickable so the padded area is tappable too.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCard))
            .background(BilliardTheme.colors.commentMenuBackground)
            .clickable(onClick = onClick)
            .padding(ProfileEditLayout.sourceRowHorizontalPadding, ProfileEditLayout.sourceRowVerticalPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(painterResource(iconRes), contentDescription = null, tint = Color.Unspecified, modifier = Modifier.size(BilliardTheme.dimens.iconMedium))
        Spacer(Modifier.width(BilliardTheme.dimens.spacingMedium))
        androidx.compose.material3.Text(label, fontSize = ProfileEditLayout.fieldFontSize, fontWeight = FontWeight.Medium, color = BilliardTheme.colors.textPrimary)
    }
}
