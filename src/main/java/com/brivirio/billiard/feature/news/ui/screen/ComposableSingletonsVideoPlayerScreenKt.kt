/*
 * Holds ready-made composable lambdas as fields of one object, so each lambda is created once when
 * the object initializes and is then reused wherever it is referenced. Each lambda renders one
 * piece of the video screen with fixed sample data: icons, the right-side button bar, the bottom
 * info section, a single action button, comment and reply rows, the comment input bar and a
 * comment group with replies. Every callback passed in is an empty lambda, so interacting with
 * this content changes nothing. Most entries sit on a black background so light-tinted content
 * stays visible.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme

/**
 * Composable singletons for [VideoPlayerScreenKt].
 */
internal object `ComposableSingletons$VideoPlayerScreenKt` {

    /**
     * Centers the back icon in a box that fills whatever space its caller gives it. The 8 by 16 dp
     * size keeps the arrow narrower than it is tall, and the icon is tinted white.
     */
    internal val `lambda$-1094626827`: @Composable () -> Unit = {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_back_24),
                contentDescription = "返回",
                modifier = Modifier.size(width = 8.dp, height = 16.dp),
                tint = Color.White
            )
        }
    }

    /**
     * With Color.Unspecified as the tint, Icon applies no color filter, so the drawable's own
     * colors show at 32 by 32 dp.
     */
    internal val `lambda$-840679305`: @Composable () -> Unit = {
        // Chat Bubble Icon
        Icon(
            painter = painterResource(id = com.brivirio.billiard.feature.news.R.drawable.ic_svg_chat_bubble_outline),
            contentDescription = "评论",
            modifier = Modifier.size(width = 32.dp, height = 32.dp),
            tint = Color.Unspecified
        )
    }

    /**
     * Same sizing and untinted drawing as the chat bubble icon, so the two icons line up when
     * placed side by side.
     */
    internal val `lambda$-624638983`: @Composable () -> Unit = {
        // Share Icon
        Icon(
            painter = painterResource(id = com.brivirio.billiard.feature.news.R.drawable.ic_svg_share),
            contentDescription = "分享",
            modifier = Modifier.size(width = 32.dp, height = 32.dp),
            tint = Color.Unspecified
        )
    }

    /**
     * The RowScope receiver means this lambda can only fill a Row-scoped content slot, such as
     * button content. Its label comes from the shared core UI string resources, not the feature's
     * own.
     */
    internal val `lambda$1942150093`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.common_retry))
    }

    /**
     * Shows the button bar with every toggle false. CenterEnd pins the bar to the right edge,
     * vertically centered, and the theme spacing keeps it off the edge. Counts are passed as
     * strings, so the bar shows them as given.
     */
    internal val `lambda$-1716921268`: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.CenterEnd
        ) {
            RightSideButtonBar(
                avatarText = "张",
                avatarImageUrl = "",
                likeCount = "128",
                commentCount = "36",
                starCount = "52",
                collectCount = "14",
                isLiked = false,
                isStarred = false,
                isCollected = false,
                isFollowing = false,
                modifier = Modifier.padding(end = BilliardTheme.dimens.spacingMedium),
                onAvatarClick = {},
                onLikeClick = {},
                onCommentClick = {},
                onShareClick = {}
            )
        }
    }

    /**
     * Same layout as the previous bar, but with liked and starred set to true while collected and
     * following stay false. This shows active and inactive states side by side.
     */
    internal val `lambda$1584039712`: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.CenterEnd
        ) {
            RightSideButtonBar(
                avatarText = "李",
                avatarImageUrl = "",
                likeCount = "256",
                commentCount = "88",
                starCount = "102",
                collectCount = "30",
                isLiked = true,
                isStarred = true,
                isCollected = false,
                isFollowing = false,
                modifier = Modifier.padding(end = BilliardTheme.dimens.spacingMedium),
                onAvatarClick = {},
                onLikeClick = {},
                onCommentClick = {},
                onShareClick = {}
            )
        }
    }

    /**
     * BottomStart anchors the info section to the lower-left corner. fillMaxWidth lets the
     * description text use the full width before it wraps.
     */
    internal val `lambda$-1808022029`: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.BottomStart
        ) {
            BottomInfoSection(
                hashtagText = "台球世界",
                descriptionText = "盘路风向：让局变化后的安全切点与稳定性分析",
                modifier = Modifier.fillMaxWidth()
            )
        }
    }

    /**
     * The box has no size modifier, so it wraps the button and the black background covers only
     * the button's bounds. The icon field it refers to is declared further down, but it is read
     * only when this lambda runs, after the object has assigned every field.
     */
    internal val `lambda$-398202858`: @Composable () -> Unit = {
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.background(Color.Black)
        ) {
            ActionButton(
                icon = `lambda$1492361585`,
                label = "128",
                onClick = {}
            )
        }
    }

    /**
     * An outlined heart vector, tinted white at 32 dp square, so the action button shows its icon
     * in the unliked state.
     */
    internal val `lambda$1492361585`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.FavoriteBorder,
            contentDescription = "点赞",
            tint = Color.White,
            modifier = Modifier.size(32.dp)
        )
    }

    /**
     * A top-level comment that is not yet liked. Here the like count is an Int, unlike the string
     * counts the button bar takes.
     */
    internal val `lambda$649689289`: @Composable () -> Unit = {
        VideoCommentRow(
            item = previewCommentUiItem(
                id = "c1",
                authorName = "台球爱好者",
                content = "这杆走位太精准了，母球控制得非常到位！",
                timeText = "3小时前",
                likeCount = 37,
                isLiked = false
            ),
            onLikeClick = {},
            onAvatarClick = {}
        )
    }

    /**
     * A reply with isLiked true, to contrast with the unliked comment row above.
     */
    internal val `lambda$-1741411884`: @Composable () -> Unit = {
        VideoReplyRow(
            item = previewCommentUiItem(
                id = "r1",
                authorName = "小明",
                content = "回复 @台球爱好者：确实，长台进攻果断！",
                timeText = "1小时前",
                likeCount = 5,
                isLiked = true
            ),
            onLikeClick = {},
            onAvatarClick = {}
        )
    }

    /**
     * remember keeps the same FocusRequester across recompositions of this lambda. The three
     * input-bar entries differ only in inputText and showSendButton: empty without a send button,
     * filled without one, and filled with one.
     */
    internal val `lambda$-1574089537`: @Composable () -> Unit = {
        val focusRequester = remember { FocusRequester() }
        VideoCommentInputBar(
            inputText = "",
            placeholderText = "说点什么...",
            showSendButton = false,
            inputFocusRequester = focusRequester,
            onInputTextChange = {},
            onEmojiClick = {}
        )
    }

    /**
     * Text is present but showSendButton stays false, so the bar's handling of typed text is shown
     * without the send control.
     */
    internal val `lambda$2119175665`: @Composable () -> Unit = {
        val focusRequester = remember { FocusRequester() }
        VideoCommentInputBar(
            inputText = "打得太好了",
            placeholderText = "说点什么...",
            showSendButton = false,
            inputFocusRequester = focusRequester,
            onInputTextChange = {},
            onEmojiClick = {}
        )
    }

    /**
     * The only input-bar entry with showSendButton true, paired with non-empty text.
     */
    internal val `lambda$-2117485118`: @Composable () -> Unit = {
        val focusRequester = remember { FocusRequester() }
        VideoCommentInputBar(
            inputText = "精彩对决",
            placeholderText = "说点什么...",
            showSendButton = true,
            inputFocusRequester = focusRequester,
            onInputTextChange = {},
            onEmojiClick = {}
        )
    }

    /**
     * The parent declares replyCount 5 while only two replies are supplied, and isExpanded is
     * false. canManageAsAdmin is true with isMine false, so the group is shown to a non-author
     * with admin rights.
     */
    internal val `lambda$1358346309`: @Composable () -> Unit = {
        CommentItemWithReplies(
            group = CommentGroup(
                parent = previewCommentUiItem(
                    id = "c1",
                    authorName = "雷小兵",
                    content = "稳定性来自对失误代价的评估：宁可少赚一分，也不要把母球送到对手舒服的长台。",
                    timeText = "3小时前",
                    likeCount = 37,
                    isLiked = false,
                    replyCount = 5
                ),
                replies = listOf(
                    previewCommentUiItem(
                        id = "r1",
                        authorName = "沈重大哥",
                        content = "说得好，安全球才是赢球的关键。",
                        timeText = "2小时前",
                        likeCount = 8,
                        isLiked = true
                    ),
                    previewCommentUiItem(
                        id = "r2",
                        authorName = "台球新手",
                        content = "学到了，以后多练安全球。",
                        timeText = "1小时前",
                        likeCount = 2,
                        isLiked = false
                    )
                )
            ),
            isExpanded = false,
            isMine = false,
            canManageAsAdmin = true,
            onToggleExpand = {},
            onLikeClick = {},
            onReplyClick = {},
            onAvatarClick = {},
            onDeleteClick = {},
            onDeleteReplyClick = {},
            onBanClick = {}
        )
    }
}
