package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.core.ui.format.RelativeTime
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.news.ui.vm.NewsCommentUiItem
import kotlinx.collections.immutable.persistentListOf

/**
 * The background is ARGB with full alpha, an opaque dark gray shared by every preview in this
 * file.
 */
@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewRightSideButtonBarDefault() {
    BilliardTheme {
        // Arguments are positional, so their order must follow RightSideButtonBar's parameter
        // list; adjacent Strings or Booleans that swap places would still compile.
        RightSideButtonBar(
            "",
            "24",
            "8",
            "0",
            "0",
            "",
            false,
            false,
            false,
            false,
            {},
            {},
            {},
            {},
            Modifier.padding(16.dp)
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewRightSideButtonBarLiked() {
    BilliardTheme {
        // This differs from the default preview only in the second String ("25" instead of "24")
        // and the first Boolean, so the pair shows the liked state side by side.
        RightSideButtonBar(
            "",
            "25",
            "8",
            "0",
            "0",
            "",
            true,
            false,
            false,
            false,
            {},
            {},
            {},
            {},
            Modifier.padding(16.dp)
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewBottomInfoSection() {
    BilliardTheme {
        Column(
            modifier = Modifier
                .width(320.dp)
                .padding(16.dp)
        ) {
            BottomInfoSection(
                "美国斯诺克协会",
                "【赛程】2022赛季第15周英超第19轮，保破利物浦联赛第2轮保破",
                Modifier,
                false
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewActionButtonLike() {
    BilliardTheme {
        ActionButton(
            icon = {
                Icon(
                    imageVector = Icons.Default.Favorite,
                    contentDescription = null,
                    tint = Color(0xFFE6322F)
                )
            },
            text = "183",
            isActive = true,
            onClick = {}
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewVideoCommentRow() {
    BilliardTheme {
        // The three lambdas are positional and empty, so every click in this preview does nothing.
        VideoCommentRow(
            previewCommentUiItem(
                id = "c1",
                nickname = "天天吃饭天师",
                content = "打球就行上面呆习惯？",
                publishTime = "5分钟前",
                likeCount = 7,
                liked = false
            ),
            {},
            {},
            {}
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewVideoReplyRow() {
    BilliardTheme {
        VideoReplyRow(
            reply = previewCommentUiItem(
                id = "r1",
                nickname = "饺小狗",
                content = "别老打没用的，就是球技单调罢了，你以为真的有进步嘛",
                publishTime = "2021-12-29",
                likeCount = 8,
                liked = false,
                replyToNickname = "天天吃饭天师",
                isDirectReply = true
            ),
            onLikeClick = {},
            onReplyClick = {},
            modifier = Modifier.padding(16.dp)
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewVideoCommentInputBarEmpty() {
    BilliardTheme {
        Box(modifier = Modifier.padding(16.dp)) {
            // The three input bar previews differ only in the first String and the first Boolean;
            // remember keeps one FocusRequester across recompositions.
            VideoCommentInputBar(
                "",
                "",
                false,
                remember { FocusRequester() },
                false,
                {},
                {}
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewVideoCommentInputBarTyping() {
    BilliardTheme {
        Box(modifier = Modifier.padding(16.dp)) {
            VideoCommentInputBar(
                "挺好的，我觉得",
                "",
                false,
                remember { FocusRequester() },
                false,
                {},
                {}
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewVideoCommentInputBarSubmitting() {
    BilliardTheme {
        Box(modifier = Modifier.padding(16.dp)) {
            VideoCommentInputBar(
                "挺好的，我觉得",
                "",
                true,
                remember { FocusRequester() },
                false,
                {},
                {}
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF141414)
@Composable
private fun PreviewCommentItemWithReplies() {
    BilliardTheme {
        // r1 answers the comment's author directly, while r2 has isDirectReply false and answers
        // r1's author, so both reply forms appear under one comment.
        CommentItem(
            comment = previewCommentUiItem(
                id = "c1",
                nickname = "天天吃饭天师",
                content = "打球就行上面呆习惯？",
                publishTime = "5分钟前",
                likeCount = 7,
                liked = false
            ),
            videoKey = "preview",
            replies = persistentListOf(
                previewCommentUiItem(
                    id = "r1",
                    nickname = "饺小狗",
                    content = "改球台子过去还了吧？",
                    publishTime = "2021-12-29",
                    likeCount = 8,
                    liked = false,
                    replyToNickname = "天天吃饭天师",
                    isDirectReply = true
                ),
                previewCommentUiItem(
                    id = "r2",
                    nickname = "天天吃饭天师",
                    content = "确实改球台子，剧场变小",
                    publishTime = "2022-1号",
                    likeCount = 23,
                    liked = true,
                    replyToNickname = "饺小狗",
                    isDirectReply = false
                )
            ),
            onAvatarClick = {},
            onLikeClick = {},
            onReplyClick = {},
            onReplySubmit = { _, _ -> },
            modifier = Modifier.padding(16.dp)
        )
    }
}

/**
 * The defaults describe a top-level comment: no replies, no reply target, no quote, and
 * isDirectReply true.
 */
private fun previewCommentUiItem(
    id: String,
    nickname: String,
    content: String,
    publishTime: String,
    likeCount: Int,
    liked: Boolean,
    replyCount: Int = 0,
    replyToNickname: String? = null,
    isDirectReply: Boolean = true,
    quotedContent: String? = null
): NewsCommentUiItem {
    // The raw comment and the UI item get the same values, and userId is derived from id in both
    // (id "c1" gives "u_c1"), so any field added here must be set in both objects to keep them
    // consistent.
    val raw = NewsComment(
        id = id,
        userId = "u_$id",
        nickname = nickname,
        avatarUrl = "",
        content = content,
        publishTime = publishTime,
        likeCount = likeCount,
        replyCount = replyCount,
        liked = liked,
        isDirectReply = isDirectReply,
        replyToNickname = replyToNickname,
        quotedContent = quotedContent
    )
    // The preview strings such as "5分钟前" or "2022-1号" are handed over unparsed inside
    // RelativeTime.Raw, so they need not follow any date format.
    return NewsCommentUiItem(
        rawComment = raw,
        id = id,
        userId = "u_$id",
        nickname = nickname,
        avatarUrl = "",
        content = content,
        publishTime = RelativeTime.Raw(publishTime),
        likeCount = likeCount,
        replyCount = replyCount,
        liked = liked,
        isDirectReply = isDirectReply,
        replyToNickname = replyToNickname,
        quotedContent = quotedContent
    )
}
