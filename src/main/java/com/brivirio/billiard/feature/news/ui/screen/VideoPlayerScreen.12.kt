package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.component.BilliardAvatar
import com.brivirio.billiard.core.ui.format.relativeTimeText
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem

// One reply under a video comment: avatar, nickname, reply text, time and reply action.
@Composable
private fun VideoReplyRow(
    reply: NewsCommentUiItem,
    onLikeClick: () -> Unit,
    onReplyClick: () -> Unit,
    onLongClick: () -> Unit = {},
) {
    // The row's no-op onClick is there only so combinedClickable can deliver long presses over the
    // whole reply. Plain taps on the row do nothing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                onClick = {},
                onLongClick = onLongClick,
            ),
        verticalAlignment = Alignment.Top,
    ) {
        BilliardAvatar(
            name = reply.nickname,
            size = 28.dp,
            containerColor = BilliardTheme.colors.divider,
            contentColor = Color.White,
            avatarUrl = reply.avatarUrl,
            contentDescription = reply.nickname,
            textStyle = BilliardTheme.typography.caption.asSingleLine().copy(fontWeight = FontWeight.Bold),
        )
        Spacer(Modifier.width(BilliardTheme.dimens.spacingSmall))
        // weight(1f) gives the column the width left after the 28dp avatar and the spacer, so long
        // replies wrap instead of pushing the row wider.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = reply.nickname,
                color = Color(0xFF666666),
                style = BilliardTheme.typography.body2.asSingleLine().copy(fontWeight = FontWeight.Medium),
            )
            Spacer(Modifier.height(BilliardTheme.dimens.spacingTiny))
            // A null or blank replyToNickname counts as no target, so the text never starts with a
            // bare "@" or "@ ".
            val replyToNickname = reply.replyToNickname?.takeIf { it.isNotBlank() }
            Text(
                text = buildAnnotatedString {
                    if (replyToNickname != null) {
                        withStyle(SpanStyle(color = BilliardTheme.colors.info)) {
                            append("@$replyToNickname")
                        }
                        // The separating space is added only after a mention, so replies without a
                        // target start directly with their content.
                        append(" ")
                    }
                    withStyle(SpanStyle(color = Color(0xFF1A1A1A))) {
                        append(reply.content)
                    }
                },
                style = BilliardTheme.typography.body1,
            )
            Spacer(Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = relativeTimeText(reply.publishTime),
                    color = Color(0xFF999999),
                    style = BilliardTheme.typography.labelSmall.asSingleLine(),
                )
                Spacer(Modifier.width(BilliardTheme.dimens.spacingMedium))
                // Only this label triggers onReplyClick. The rest of the row reacts to long
                // presses alone.
                Text(
                    text = stringResource(R.string.news_reply),
                    color = Color(0xFF999999),
                    style = BilliardTheme.typography.labelSmall.asSingleLine(),
                    modifier = Modifier.clickable(onClick = onReplyClick),
                )
            }
        }
    }
}
