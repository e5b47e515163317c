/*
 * Shared Compose building blocks for the billiard UI: a letter-or-image avatar, a themed card, a
 * settings-style list row and a quick-action tile. The avatar is the only stateful piece. It
 * validates its URL through RemoteMediaUrls, tracks the image load in local state, and uses
 * shouldShowAvatarFallback to decide whether the initial letter is drawn. The other composables
 * are stateless and take their sizes, colours and typography from BilliardTheme.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brivirio.billiard.core.ui.media.RemoteMediaUrls
import com.brivirio.billiard.core.ui.theme.BilliardTheme

/**
 * Shows the letter unless an image has actually loaded. For example, a non-blank URL in the
 * Loading or Error state gives true, and only Success with a non-blank URL gives false.
 */
internal fun shouldShowAvatarFallback(
    avatarUrl: String,
    imageLoadState: AvatarImageLoadState,
): Boolean = avatarUrl.isBlank() || imageLoadState != AvatarImageLoadState.Success

@Composable
fun BilliardAvatar(
    text: String,
    modifier: Modifier = Modifier,
    size: Dp = 64.dp,
    containerColor: Color = Color.LightGray,
    contentColor: Color = Color.White,
    avatarUrl: String = "",
    contentDescription: String? = null,
    textStyle: TextStyle? = null,
) {
    // Keyed on the raw URL, so validation reruns only when the input changes. A null result from
    // validation becomes an empty string, which the rest of the function treats as "no image".
    val safeAvatarUrl = remember(avatarUrl) { RemoteMediaUrls.validatedOrNull(avatarUrl).orEmpty() }
    // Keyed on the validated URL, so switching to a new URL resets the state. Otherwise a Success
    // left over from the previous image would hide the fallback while the new one loads.
    var imageLoadState by remember(safeAvatarUrl) {
        mutableStateOf(
            when {
                safeAvatarUrl.isBlank() -> AvatarImageLoadState.Empty
                else -> AvatarImageLoadState.Loading
            },
        )
    }

    Surface(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle)),
        color = containerColor,
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The letter and the image can be composed together. Box stacks later children on top,
            // so the image covers the letter once drawn, and the letter shows through while
            // loading or after an error. The default font size is 0.375 of the avatar size, e.g.
            // 64dp gives 24sp; an empty text shows nothing.
            if (shouldShowAvatarFallback(safeAvatarUrl, imageLoadState)) {
                Text(
                    text = text.take(1),
                    color = contentColor,
                    style = textStyle ?: TextStyle(
                        fontSize = (size.value * 0.375).sp,
                        fontWeight = FontWeight.Bold,
                    ),
                )
            }
            // The AsyncImage callbacks are the only writers of the load state after it is
            // initialised, so the fallback check follows Coil's progress.
            if (safeAvatarUrl.isNotBlank()) {
                AsyncImage(
                    model = safeAvatarUrl,
                    contentDescription = contentDescription,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    onLoading = { imageLoadState = AvatarImageLoadState.Loading },
                    onSuccess = { imageLoadState = AvatarImageLoadState.Success },
                    onError = { imageLoadState = AvatarImageLoadState.Error },
                )
            }
        }
    }
}

/**
 * Thin wrapper over Material 3 Card that fills in theme defaults for colour, corner radius and
 * elevation.
 */
@Composable
fun BilliardCard(
    modifier: Modifier = Modifier,
    containerColor: Color = BilliardTheme.colors.cardBackground,
    elevation: Dp = 2.dp,
    shape: RoundedCornerShape = RoundedCornerShape(BilliardTheme.dimens.radiusLarge),
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier = modifier,
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = containerColor),
        elevation = CardDefaults.cardElevation(defaultElevation = elevation),
        content = content,
    )
}

/**
 * By default the row is fixed at 60dp high. With fillTrailingSpace it can grow beyond 60dp and
 * gives the trailing slot the remaining width. Trailing defaults to an empty lambda rather than
 * null, so passing null explicitly is what changes the label's weighting.
 */
@Composable
fun BilliardRow(
    label: String,
    modifier: Modifier = Modifier,
    icon: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = {},
    onClick: (() -> Unit)? = null,
    showDivider: Boolean = true,
    containerColor: Color = BilliardTheme.colors.surface,
    fillTrailingSpace: Boolean = false,
) {
    // Clickable is applied to the inner Row before its padding, so the padded area also responds
    // to taps.
    val rowMod = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    val heightMod = when {
        fillTrailingSpace -> Modifier.heightIn(min = 60.dp)
        else -> Modifier.height(60.dp)
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .then(heightMod)
            .background(containerColor),
        contentAlignment = Alignment.TopStart,
    ) {
        // In fixed mode the Row fills the 60dp Box. In growing mode it only sets a minimum height,
        // so the Box wraps taller trailing content, and it adds small vertical padding.
        Row(
            modifier = Modifier
                .then(if (fillTrailingSpace) Modifier.fillMaxWidth().heightIn(min = 60.dp) else Modifier.fillMaxSize())
                .then(rowMod)
                .padding(
                    horizontal = BilliardTheme.dimens.spacingLarge,
                    vertical = if (fillTrailingSpace) BilliardTheme.dimens.spacingSmall else BilliardTheme.dimens.spacingNone,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                icon()
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingMedium))
            }
            // When trailing space is filled, the label keeps its natural width and the trailing
            // Box takes the weight. Otherwise the label takes the weight, pushing the trailing
            // content to the end.
            val labelWeight = if (fillTrailingSpace && trailing != null) Modifier else Modifier.weight(1f)
            Text(
                text = label,
                modifier = labelWeight,
                style = BilliardTheme.typography.subtitle500.copy(fontWeight = FontWeight.Normal),
                color = BilliardTheme.colors.monthTextColor,
            )
            if (trailing != null) {
                if (fillTrailingSpace) {
                    Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingMedium))
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.CenterEnd,
                    ) {
                        trailing()
                    }
                } else {
                    trailing()
                }
            }
        }
        // The divider is aligned to the bottom of the Box, so it overlaps the row rather than
        // adding height. Its horizontal padding matches the content inset.
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge),
                color = BilliardTheme.colors.divider,
            )
        }
    }
}

/**
 * Circular badge showing a short text label, with a caption below. The whole column is the click
 * target.
 */
@Composable
fun BilliardQuickAction(
    iconLabel: String,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    iconBackgroundColor: Color = BilliardTheme.colors.background,
    iconColor: Color = BilliardTheme.colors.primary,
) {
    Column(
        modifier = modifier.clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(BilliardTheme.dimens.iconExtraLarge)
                .background(iconBackgroundColor, RoundedCornerShape(BilliardTheme.dimens.radiusCircle)),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = iconLabel, color = iconColor, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
        Text(text = label, style = BilliardTheme.typography.labelSmall, color = BilliardTheme.colors.onSurface)
    }
}
