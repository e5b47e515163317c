package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

// Draws a comment with its replies and the expand, load-more and collapse controls.
@Composable
private fun CommentItemWithReplies(
    group: CommentGroup,
    isExpanded: Boolean,
    isLoadingReplies: Boolean,
    hasMoreReplies: Boolean,
    onExpandReplies: () -> Unit,
    onLoadMoreReplies: () -> Unit,
    onCollapseReplies: () -> Unit,
    onLikeClick: () -> Unit,
    onReplyClick: () -> Unit,
    onReplyLikeClick: (String) -> Unit,
    onReplyReplyClick: (NewsCommentUiItem) -> Unit,
    onLongClick: (NewsCommentUiItem) -> Unit = {},
    onReplyLongClick: (NewsCommentUiItem) -> Unit = {},
) {
    // Replies show only once expanded and at least one reply is loaded. While the fetch is still
    // running or returns nothing, the expand control stays visible with its spinner.
    val showReplies = isExpanded && group.replies.isNotEmpty()
    Column(
        Modifier
            .padding(horizontal = BilliardTheme.dimens.spacingLarge)
            .padding(top = BilliardTheme.dimens.spacingLarge, bottom = BilliardTheme.dimens.spacingSmall8),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A long press on the parent always reports group.parent, never a reply.
        VideoCommentRow(
            group.parent,
            onLikeClick,
            onReplyClick,
            { onLongClick(group.parent) },
        )

        // Expand replies button
        if (!showReplies && group.parent.replyCount > 0) {
            // This is disabled while loading so repeated taps cannot fire onExpandReplies again
            // before the first request settles.
            Row(
                Modifier
                    .padding(start = 46.dp, top = BilliardTheme.dimens.spacingSmall8)
                    .clickable(enabled = !isLoadingReplies, onClick = onExpandReplies),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The spinner comes before the divider and appears only while loading, so the
                // label shifts right during a fetch.
                if (isLoadingReplies) {
                    CircularProgressIndicator(
                        Modifier.size(14.dp),
                        color = Color(0xFF999999),
                        strokeWidth = 1.5.dp,
                    )
                    Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                }
                HorizontalDivider(
                    modifier = Modifier.width(20.dp),
                    thickness = 1.dp,
                    color = BilliardPalette.colorF1F1F1,
                )
                Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                // The count comes from the parent's replyCount, not from how many replies are
                // loaded, so it can differ from the number shown after expanding.
                Text(
                    text = stringResource(R.string.news_expand_replies, group.parent.replyCount),
                    color = Color(0xFF666666),
                    style = BilliardTheme.typography.body2.asSingleLine()
                )
                Icon(
                    painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_arrow_bottom),
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = Color.Unspecified
                )
            }
        }

        // Replies shown in a grey card
        if (showReplies) {
            // Modifier order matters here. The outer padding offsets the card, clip comes before
            // background so the grey fill takes the rounded corners, and the last padding insets
            // the replies inside the card.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 44.dp, top = BilliardTheme.dimens.spacingSmall)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusLarge))
                    .background(Color(0xFFF6F6F6))
                    .padding(horizontal = BilliardTheme.dimens.spacingMedium, vertical = BilliardTheme.dimens.offset10),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Every loaded reply is composed at once inside a plain Column, so each load-more
                // adds rows to this one item. Like passes only the reply id, while reply and long
                // press pass the whole item.
                group.replies.forEach { reply ->
                    VideoReplyRow(
                        reply,
                        { onReplyLikeClick(reply.id) },
                        { onReplyReplyClick(reply) },
                        { onReplyLongClick(reply) },
                    )
                }

                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = BilliardTheme.dimens.spacingSmall8),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Load-more appears only while hasMoreReplies is true and ignores taps during
                    // loading, which also prevents duplicate page requests.
                    if (hasMoreReplies) {
                        Row(
                            Modifier.clickable(enabled = !isLoadingReplies, onClick = onLoadMoreReplies),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            if (isLoadingReplies) {
                                CircularProgressIndicator(
                                    Modifier.size(12.dp),
                                    color = Color(0xFF999999),
                                    strokeWidth = 1.5.dp,
                                )
                                Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                            }
                            // A white divider is used because it sits on the grey card. The one
                            // outside the card uses the palette's light grey.
                            HorizontalDivider(
                                modifier = Modifier.width(20.dp),
                                thickness = 1.dp,
                                color = Color.White,
                            )
                            Spacer(Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                            Text(
                                stringResource(R.string.news_expand_more_replies),
                                color = Color(0xFF666666),
                                style = BilliardTheme.typography.caption.asSingleLine()
                            )
                            Icon(
                                painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_arrow_bottom),
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = Color.Unspecified
                            )
                        }
                        // The weighted spacer pushes the collapse control to the far end. When
                        // there are no more replies it is skipped, and collapse sits at the start
                        // of the row.
                        Spacer(Modifier.weight(1f))
                    }
                    // Collapse stays clickable during loading, unlike the expand and load-more
                    // controls.
                    Row(
                        modifier = Modifier.clickable(onClick = onCollapseReplies),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            stringResource(R.string.news_collapse_replies),
                            color = Color(0xFF12B978),
                            style = BilliardTheme.typography.caption.asSingleLine()
                        )
                        Icon(
                            painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_arrow_bottom),
                            contentDescription = null,
                            modifier = Modifier.size(12.dp),
                            tint = Color.Unspecified
                        )
                    }
                }
            }
        }
    }
}
