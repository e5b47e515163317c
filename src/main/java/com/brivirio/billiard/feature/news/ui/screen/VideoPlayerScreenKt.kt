/*
 * Draws a vertical column of controls beside a video: an author badge on top, then like, comment,
 * favorite and share buttons, each with a count. The counts come in as ready-made strings. The
 * caller owns the liked and favorited state and the in-progress flags. The bar only reflects that
 * state and reports taps through the four callbacks. The like and favorite buttons switch
 * drawables by state and get enabled = false while their flag is set, so a tap can't start a
 * second request while one is pending. The comment and share buttons pass no enabled flag.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.news.R

// Vertical bar of controls on the right side of the video: the author avatar or
// initial, and the like, comment, favorite and share buttons.
@Composable
internal fun RightSideButtonBar(
    authorName: String,
    authorAvatarUrl: String,
    likeCount: String,
    commentCount: String,
    favoriteCount: String,
    shareCount: String,
    isLiked: Boolean,
    isFavorited: Boolean,
    likeInProgress: Boolean,
    favoriteInProgress: Boolean,
    onLikeClick: () -> Unit,
    onCommentClick: () -> Unit,
    onFavoriteClick: () -> Unit,
    onShareClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier goes on this column, so the caller decides where the bar sits. The
    // theme's spacingLarge20 gap is put between every pair of children: the badge and each of the
    // four buttons.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingLarge20),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 作者头像
        if (authorAvatarUrl.isNotEmpty()) {
            // The image is chosen whenever the URL is non-empty. Coil loads it asynchronously.
            // Crop fills the 48dp square without distortion. Clip comes before border, and both
            // use the same circle shape, so the white 2dp ring follows the round edge and not the
            // square bounds.
            AsyncImage(
                model = authorAvatarUrl,
                contentDescription = authorName,
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                    .border(2.dp, Color.White, RoundedCornerShape(BilliardTheme.dimens.radiusCircle)),
                contentScale = ContentScale.Crop
            )
        } else {
             // This is the fallback when the URL is empty. It is a 48dp circle filled with the
             // theme's primary color, the same size as the avatar image, so the buttons below keep
             // their position in either case.
             Box(
                 modifier = Modifier
                     .size(48.dp)
                     .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                     .background(BilliardTheme.colors.primary),
                 contentAlignment = Alignment.Center
             ) {
                 // take(1) keeps at most the first character, so "Lee" shows "L". An empty
                 // authorName gives an empty string, which leaves a plain colored circle. The
                 // asSingleLine style keeps the initial on one line inside the circle.
                 Text(
                     text = authorName.take(1),
                     color = Color.White,
                     style = BilliardTheme.typography.h2.asSingleLine()
                 )
             }
        }

        // 点赞
        ActionButton(
            icon = {
                Icon(
                    painter = androidx.compose.ui.res.painterResource(
                        if (isLiked) R.drawable.ic_svg_favorite_true else R.drawable.ic_svg_favorite_false
                    ),
                    contentDescription = "点赞",
                    modifier = Modifier.size(32.dp, 32.dp),
                    tint = androidx.compose.ui.graphics.Color.Unspecified,
                )
            },
            count = likeCount,
            onClick = onLikeClick,
            enabled = !likeInProgress
        )

        // 评论
        ActionButton(
            icon = {
                Icon(
                    painter = painterResource(R.drawable.ic_svg_comment),
                    contentDescription = "评论",
                    modifier = Modifier.size(32.dp, 32.dp),
                    tint = Color.Unspecified,
                )
            },
            count = commentCount,
            onClick = onCommentClick
        )

        // 收藏
        ActionButton(
            icon = {
                Icon(
                    painter = androidx.compose.ui.res.painterResource(
                        if (isFavorited) R.drawable.ic_svg_star_border_true else R.drawable.ic_svg_star_border_false
                    ),
                    contentDescription = "收藏",
                    modifier = Modifier.size(32.dp, 32.dp),
                    tint = androidx.compose.ui.graphics.Color.Unspecified,
                )
            },
            count = favoriteCount,
            onClick = onFavoriteClick,
            enabled = !favoriteInProgress
        )

        // 分享
        ActionButton(
            icon = {
                Icon(
                    painter = painterResource(R.drawable.ic_svg_share),
                    contentDescription = "分享",
                    modifier = Modifier.size(32.dp, 32.dp),
                    tint = Color.Unspecified,
                )
            },
            count = shareCount,
            onClick = onShareClick
        )
    }
}
