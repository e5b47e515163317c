/*
 * Renders one news comment as Jetpack Compose UI: the avatar, nickname and relative time, the body
 * text, an optional quote panel, a reply chip and a like control, then an optional divider.
 * NewsCommentItem works out how a reply is shown from replyToNickname, quotedContent and
 * isDirectReply. The result is a quote panel under the body, an inline "reply to" string, or the
 * plain content. The composables keep no state. Like, reply and long-press events go to the caller
 * through callbacks, and the reply action is drawn by CommentReplyActionChip.
 */
package com.brivirio.billiard.feature.news.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.component.BilliardAvatar
import com.brivirio.billiard.core.ui.format.relativeTimeText
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

/**
 * Every callback defaults to a no-op, so callers pass only what they handle. isReply changes the
 * avatar text style and turns off the reply-count label.
 */
@Composable
fun NewsCommentItem(
    comment: NewsCommentUiItem,
    modifier: Modifier = Modifier,
    isReply: Boolean = false,
    showReplyAction: Boolean = true,
    onLikeClick: () -> Unit = {},
    onReplyClick: () -> Unit = {},
    onLongClick: (() -> Unit)? = null,
    isDivider: Boolean = true
) {
    val commentTextColor = BilliardTheme.colors.monthTextColor
    val quoteTextColor = BilliardPalette.gray666
    val mutedTextColor = BilliardPalette.gray999
    // combinedClickable is added only when onLongClick is given. Its onClick is empty, so a tap on
    // the row does nothing and only a long press fires. Without onLongClick the row is not a click
    // target at all.
    val interactionModifier = if (onLongClick != null) {
        Modifier.combinedClickable(
            onClick = {},
            onLongClick = onLongClick
        )
    } else {
        Modifier
    }

    // interactionModifier comes before padding, so a long press on the padded edge also reaches
    // the row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(interactionModifier)
            .padding(
                start = BilliardTheme.dimens.spacingLarge,
                top = BilliardTheme.dimens.spacingLarge,
                end = BilliardTheme.dimens.spacingLarge,
                bottom = BilliardTheme.dimens.spacingLarge
            ),

        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        BilliardAvatar(
            comment.nickname,
            avatarUrl = comment.avatarUrl,
            contentDescription = comment.nickname,
            size = 36.dp,
            containerColor = BilliardTheme.colors.divider,
            contentColor = Color.White,
            textStyle = if (isReply) {
                BilliardTheme.typography.caption
            } else {
                BilliardTheme.typography.body1
            }
        )
        Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingMedium))
        // weight(1F) gives this column all the width left after the 36dp avatar and the spacer.
        Column(
            modifier = Modifier.weight(1F),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = comment.nickname,
                    color = BilliardPalette.gray999,
                    style = BilliardTheme.typography.body1.asSingleLine()
                )
                // The weighted spacer pushes the relative time to the end edge.
                Spacer(modifier = Modifier.weight(1F))
                Text(
                    text = relativeTimeText(comment.publishTime),
                    color = mutedTextColor,
                    style = BilliardTheme.typography.caption
                )
            }

            Spacer(modifier = Modifier.height(2.dp))

            // The replied-to nickname is kept only for a non-direct reply with a non-blank name.
            // Otherwise it is null.
            val replyToPrefix =
                comment.replyToNickname
                    ?.takeIf { comment.isDirectReply.not() && it.isNotBlank() }
            // Quote text needs non-blank quoted content, a non-direct reply and a non-blank
            // replyToPrefix. So it is non-null only when replyToPrefix is too.
            val quotePanelText =
                comment.quotedContent
                    ?.takeIf { it.isNotBlank() && comment.isDirectReply.not() && replyToPrefix.isNullOrBlank().not() }
            // With a quote panel, the body is the raw content, because the nickname appears in the
            // panel. Otherwise a replyToPrefix formats news_inline_reply_to with the nickname and
            // the content, else the content stands alone. Example: isDirectReply false with
            // replyToNickname "Ann". If quotedContent is blank, the body is the inline string. If
            // it is "Nice shot", the body is the content and the panel reads "@Ann：Nice shot".
            val mainCommentText = quotePanelText
                ?.let { comment.content }
                ?: run {
                    replyToPrefix
                        ?.let {
                            stringResource(
                                R.string.news_inline_reply_to,
                                it,
                                comment.content
                            )
                        }
                        ?: comment.content
                }

            Text(
                text = mainCommentText,
                color = commentTextColor,
                style = BilliardTheme.typography.body1
            )

            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))

            // This holds exactly when quotePanelText is non-null, since that value already
            // requires a non-blank replyToPrefix.
            if (replyToPrefix.isNullOrBlank().not() && quotePanelText.isNullOrBlank().not()) {
                Text(
                    text = buildAnnotatedString {
                        withStyle(
                            SpanStyle(
                                color = BilliardPalette.color12B978
                            )
                        ) {
                            // The nickname is drawn in the accent color, followed by a full-width
                            // colon, then the quoted text in gray.
                            append("@${replyToPrefix}：")
                        }
                        withStyle(
                            SpanStyle(
                                color = quoteTextColor
                            )
                        ) {
                            append(quotePanelText)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            BilliardTheme.colors.commentQuoteBackground,
                            RoundedCornerShape(BilliardTheme.dimens.radiusSmall)
                        )
                        .padding(BilliardTheme.dimens.spacingMedium),
                    style = BilliardTheme.typography.body1
                )

                // This spacer appears only with the panel, so the gap before the action row stays
                // single when there is no panel.
                Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                if (showReplyAction) {
                    // Replies, and comments whose replyCount is 0 or less, show the plain
                    // news_reply label. A top-level comment with replyCount 3 shows
                    // news_reply_count formatted with 3.
                    CommentReplyActionChip(
                        label =
                            if (isReply || comment.replyCount <= 0) {
                                stringResource(R.string.news_reply)
                            } else {
                                stringResource(
                                    R.string.news_reply_count,
                                    comment.replyCount
                                )
                            },
                        onClick = onReplyClick
                    )
                }

                Spacer(modifier = Modifier.weight(1F))

                // The icon and the count share one clickable Row, so a tap on either calls
                // onLikeClick.
                Row(
                    modifier = Modifier.clickable(onClick = onLikeClick),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Color.Unspecified keeps the drawable's own colors. The liked flag picks the
                    // filled or the empty drawable.
                    Icon(
                        painter = painterResource(
                            if (comment.liked) {
                                R.drawable.ic_like_true
                            } else {
                                R.drawable.ic_like_false
                            }
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = Color.Unspecified
                    )
                    // The count and its spacer are left out when likeCount is 0 or less, which
                    // leaves only the icon.
                    if (comment.likeCount > 0) {
                        Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                        Text(
                            text = comment.likeCount.toString(),
                            color = mutedTextColor,
                            style = BilliardTheme.typography.caption
                        )
                    }
                }
            }
        }
    }

    // The divider is emitted after the Row, not inside it, so the caller's layout places it. Its
    // horizontal padding matches the row's spacingLarge inset.
    if (isDivider) {
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingLarge),
            thickness = 1.dp,
            color = BilliardTheme.colors.divider
        )
    }

}

/**
 * A fixed-height 20dp pill that holds a label and an arrow icon, used for the reply action.
 */
@Composable
fun CommentReplyActionChip(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // clip comes before background, so the fill is rounded. padding comes before clickable, so
    // only the area inside the horizontal padding responds to taps.
    Row(
        modifier = modifier
            .height(20.dp)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusSmall))
            .background(Color(0xFFE9F9F2))
            .padding(horizontal = BilliardTheme.dimens.spacingSmall)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = BilliardPalette.color12B978,
            style = BilliardTheme.typography.caption.asSingleLine()
        )
        Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
        // The arrow comes from the core UI module's resources, not this feature's R, and is tinted
        // to match the label.
        Icon(
            painter = painterResource(id = com.brivirio.billiard.core.ui.R.drawable.ic_mine_item_arrow),
            contentDescription = null,
            modifier = Modifier.size(
                width = 6.dp,
                height = 12.dp
            ),
            tint = BilliardPalette.color12B978
        )
    }
}

/**
 * Content placed inside BilliardTheme here gets the dimens, colors and typography that the
 * composables above read.
 */
@Preview(
    name = "News Comment Item",
    showBackground = true
)
@Composable
private fun NewsCommentItemPreview() {
    BilliardTheme {

    }
}
