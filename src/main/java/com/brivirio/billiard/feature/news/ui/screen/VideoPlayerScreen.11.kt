package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.component.BilliardAvatar
import com.brivirio.billiard.core.ui.format.relativeTimeText
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

// Click-forwarding helpers used by the comment list with replies.
private fun commentGroupParentClick(onClick: (NewsCommentUiItem) -> Unit, group: CommentGroup) =
    onClick(group.parent)

/**
 * Forwards only the comment id to the callback, not the whole item.
 */
private fun commentItemIdClick(onClick: (String) -> Unit, item: NewsCommentUiItem) = onClick(item.id)

/**
 * Shows one comment with avatar, nickname, content, time and a reply label, and the whole row
 * answers long presses.
 */
@Composable
private fun VideoCommentRow(
    comment: NewsCommentUiItem,
    onLikeClick: () -> Unit,
    onReplyClick: () -> Unit,
    onLongClick: () -> Unit = {}
) {
    // Plain taps do nothing on the row; only long presses are handled here.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = {}, onLongClick = onLongClick)
    ) {
        // The nickname serves as both the placeholder text and the accessibility description.
        BilliardAvatar(
            placeholderText = comment.nickname,
            size = 36.dp,
            backgroundColor = BilliardTheme.colors.divider,
            contentColor = Color.White,
            imageUrl = comment.avatarUrl,
            contentDescription = comment.nickname,
            placeholderStyle = BilliardTheme.typography.subtitle700.asSingleLine()
        )
        Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingMedium))
        // weight(1f) gives this column the width left after the 36 dp avatar and spacer, so long
        // content wraps instead of pushing past the row edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = comment.nickname,
                style = BilliardTheme.typography.caption.asSingleLine(),
                color = BilliardPalette.gray999
            )
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall8))
            // This is the only text here not made single-line, so the content can span several
            // lines.
            Text(
                text = comment.content,
                style = BilliardTheme.typography.body1,
                color = Color(0xFF0A1424)
            )
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall8))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = relativeTimeText(comment.publishTime),
                    style = BilliardTheme.typography.caption.asSingleLine(),
                    color = Color(0xFF999999)
                )
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall4))
                // This label has its own clickable, so a tap on it runs onReplyClick, while taps
                // elsewhere in the row fall to the row's empty onClick.
                Text(
                    text = stringResource(R.string.news_reply),
                    style = BilliardTheme.typography.caption.asSingleLine(),
                    color = Color(0xFF666666),
                    modifier = Modifier.clickable(onClick = onReplyClick)
                )
            }
        }
    }
}
