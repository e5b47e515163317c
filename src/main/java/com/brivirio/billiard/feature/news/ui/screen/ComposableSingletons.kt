/*
 * Builds a set of composable lambdas for the news video screen: icons, the right-side action bar,
 * the bottom caption, comment and reply rows, the comment input bar, a threaded comment group and
 * a full-screen layered layout. Each one is filled with fixed literal values and empty callbacks.
 * Because they sit in one object, each lambda is created once, and every caller of a property gets
 * the same instance. No state is shared between them; the only remembered value is a
 * FocusRequester kept per call site. The full-screen lambda stacks the other screen pieces in a
 * Box, where child order decides what draws on top.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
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

import com.brivirio.billiard.core.data.repository.VideoFeedTab
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.component.VideoProgressBar2
import com.brivirio.billiard.core.ui.theme.BilliardTheme

/**
 * Being `internal`, these lambdas are visible only inside this module; `R` here refers to the core
 * UI module's resources, so the news module's own resources are written fully qualified to avoid
 * the name clash.
 */
internal object ComposableSingletons {
    /**
     * Fills whatever bounds the caller gives and centres the icon, so the tappable area can be
     * larger than the 8×16 dp glyph.
     */
    val backIcon = @Composable {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = androidx.compose.ui.Alignment.Center
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_back_24),
                contentDescription = "返回",
                modifier = Modifier.size(8.dp, 16.dp),
                tint = Color.White
            )
        }
    }

    /**
     * `Color.Unspecified` disables tinting, so the drawable keeps its own colours; `backIcon` and
     * `likeIcon` instead force white.
     */
    val commentIcon = @Composable {
        Icon(
            painter = painterResource(id = com.brivirio.billiard.feature.news.R.drawable.ic_svg_chat_bubble_outline),
            contentDescription = "评论",
            modifier = Modifier.size(32.dp, 32.dp),
            tint = Color.Unspecified
        )
    }

    val shareIcon = @Composable {
        Icon(
            painter = painterResource(id = com.brivirio.billiard.feature.news.R.drawable.ic_svg_share),
            contentDescription = "分享",
            modifier = Modifier.size(32.dp, 32.dp),
            tint = Color.Unspecified
        )
    }

    /**
     * Its type has a `RowScope` receiver rather than plain `() -> Unit`, so it can only be invoked
     * inside a Row scope, such as a Material3 Button's content slot.
     */
    val retryText: @Composable RowScope.() -> Unit = {
        Text(stringResource(id = R.string.common_retry))
    }

    /**
     * The black full-size background with `CenterEnd` alignment places the bar against the right
     * edge, as it sits over video; the avatar URL is empty and both like and favorite are off.
     */
    val rightSideButtonBarZhang = @Composable {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = androidx.compose.ui.Alignment.CenterEnd
        ) {
            RightSideButtonBar(
                authorName = "张",
                authorAvatarUrl = "",
                likeCountText = "128",
                commentCountText = "36",
                favoriteCountText = "52",
                shareCountText = "14",
                isLiked = false,
                isFavorited = false,
                isFollowing = false,
                isFollowLoading = false,
                onLikeClick = { },
                onCommentClick = { },
                onFavoriteClick = { },
                onShareClick = { },
                modifier = Modifier.padding(end = BilliardTheme.dimens.spacingMedium)
            )
        }
    }

    /**
     * Same layout as `rightSideButtonBarZhang`, but with `isLiked` and `isFavorited` both true, so
     * the selected state of those two buttons can be seen side by side with the unselected one.
     */
    val rightSideButtonBarLi = @Composable {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = androidx.compose.ui.Alignment.CenterEnd
        ) {
            RightSideButtonBar(
                authorName = "李",
                authorAvatarUrl = "",
                likeCountText = "256",
                commentCountText = "88",
                favoriteCountText = "102",
                shareCountText = "30",
                isLiked = true,
                isFavorited = true,
                isFollowing = false,
                isFollowLoading = false,
                onLikeClick = { },
                onCommentClick = { },
                onFavoriteClick = { },
                onShareClick = { },
                modifier = Modifier.padding(end = BilliardTheme.dimens.spacingMedium)
            )
        }
    }

    /**
     * `BottomStart` alignment pins the caption to the lower-left of a full black area, and
     * `fillMaxWidth` lets long descriptions wrap across the whole width.
     */
    val bottomInfoSection = @Composable {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = androidx.compose.ui.Alignment.BottomStart
        ) {
            BottomInfoSection(
                title = "台球世界",
                description = "盘路风向：让局变化后的安全切点与稳定性分析",
                modifier = Modifier.fillMaxWidth()
            )
        }
    }

    val likeIcon = @Composable {
        Icon(
            imageVector = Icons.Default.FavoriteBorder,
            contentDescription = "点赞",
            modifier = Modifier.size(32.dp),
            tint = Color.White
        )
    }

    /**
     * Passes the `likeIcon` lambda as the icon slot; the Box has no size modifier, so it wraps the
     * button and the black background covers only that area.
     */
    val likeActionButton = @Composable {
        Box(
            modifier = Modifier
                .background(Color.Black),
            contentAlignment = androidx.compose.ui.Alignment.TopStart
        ) {
            ActionButton(icon = likeIcon, text = "128", onClick = { })
        }
    }

    /**
     * A top-level comment row built from literal values with like not set; `replyRow` below uses
     * the same builder with like set.
     */
    val commentRow = @Composable {
        VideoCommentRow(
            item = previewCommentUiItem(
                id = "c1",
                userName = "台球爱好者",
                content = "这杆走位太精准了，母球控制得非常到位！",
                relativeTime = "3小时前",
                likeCount = 37,
                isLiked = false
            ),
            onLikeClick = { },
            onReplyClick = { }
        )
    }

    val replyRow = @Composable {
        VideoReplyRow(
            item = previewCommentUiItem(
                id = "r1",
                userName = "小明",
                content = "回复 @台球爱好者：确实，长台进攻果断！",
                relativeTime = "1小时前",
                likeCount = 5,
                isLiked = true
            ),
            onLikeClick = { },
            onReplyClick = { },
            modifier = Modifier.fillMaxWidth()
        )
    }

    val commentInputBarEmpty = @Composable {
        VideoCommentInputBar(
            text = "",
            hint = "说点什么...",
            isVip = false,
            focusRequester = remember { FocusRequester() },
            onTextChange = { },
            onSend = { }
        )
    }

    /**
     * Differs from `commentInputBarEmpty` only in having text entered, so the bar shows the text
     * instead of the hint.
     */
    val commentInputBarWithText = @Composable {
        VideoCommentInputBar(
            text = "打得太好了",
            hint = "说点什么...",
            isVip = false,
            focusRequester = remember { FocusRequester() },
            onTextChange = { },
            onSend = { }
        )
    }

    /**
     * The only input-bar variant with `isVip = true`.
     */
    val commentInputBarHighlighted = @Composable {
        VideoCommentInputBar(
            text = "精彩对决",
            hint = "说点什么...",
            isVip = true,
            focusRequester = remember { FocusRequester() },
            onTextChange = { },
            onSend = { }
        )
    }

    /**
     * The parent's `replyCount` is 5 while only two replies are listed, and both
     * `showExpandButton` and `isExpanded` are true, so the group renders opened, with fewer
     * replies shown than the count states.
     */
    val commentItemWithReplies = @Composable {
        CommentItemWithReplies(
            group = CommentGroup(
                parent = previewCommentUiItem(
                    id = "c1",
                    userName = "雷小兵",
                    content = "稳定性来自对失误代价的评估：宁可少赚一分，也不要把母球送到对手舒服的长台。",
                    relativeTime = "3小时前",
                    likeCount = 37,
                    isLiked = false,
                    replyCount = 5
                ),
                replies = listOf(
                    previewCommentUiItem(
                        id = "r1",
                        userName = "沈重大哥",
                        content = "说得好，安全球才是赢球的关键。",
                        relativeTime = "2小时前",
                        likeCount = 8,
                        isLiked = true
                    ),
                    previewCommentUiItem(
                        id = "r2",
                        userName = "台球新手",
                        content = "学到了，以后多练安全球。",
                        relativeTime = "1小时前",
                        likeCount = 2,
                        isLiked = false
                    )
                )
            ),
            showExpandButton = true,
            isLoading = false,
            isExpanded = true,
            onLikeClick = { },
            onReplyClick = { },
            onExpandClick = { },
            onLoadMoreClick = { },
            onToggleReplyExpand = { },
            onReplyTextChange = { },
            onSendReply = { }
        )
    }

    /**
     * Children of the outer Box are drawn in declaration order, so the top bar, added last, draws
     * over everything below it.
     */
    val fullScreenPreview = @Composable {
        val item = previewVideoFeedItem()
        // The last two tabs share the second argument 2 and differ only in their third argument;
        // the first two pass no third argument.
        val tabs = listOf(
            VideoFeedTab("收藏", 0),
            VideoFeedTab("推荐", 1),
            VideoFeedTab("赛事", 2, "match"),
            VideoFeedTab("教学", 2, "teach")
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = androidx.compose.ui.Alignment.TopStart
        ) {
            // Plain black layer drawn first, underneath all the overlays.
            Box(modifier = Modifier.fillMaxSize().background(Color.Black))
            // Counts are converted with `toString()`, so they appear unformatted; e.g. a like
            // count of 1200 shows as "1200".
            RightSideButtonBar(
                authorName = item.authorName,
                authorAvatarUrl = item.authorAvatarUrl,
                likeCountText = item.likeCount.toString(),
                commentCountText = item.commentCount.toString(),
                favoriteCountText = item.favoriteCount.toString(),
                shareCountText = item.shareCount.toString(),
                isLiked = item.isLiked,
                isFavorited = item.isFavorited,
                isFollowing = false,
                isFollowLoading = false,
                onLikeClick = { },
                onCommentClick = { },
                onFavoriteClick = { },
                onShareClick = { },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .navigationBarsPadding()
                    .padding(end = BilliardTheme.dimens.spacingMedium, bottom = 100.dp + 16.dp)
            )
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .navigationBarsPadding(),
                contentAlignment = androidx.compose.ui.Alignment.TopStart
            ) {
                // Both this caption and the Column below are aligned to the bottom of the same
                // inner Box, so they share its bottom edge; the Column is declared later and
                // therefore draws over the caption.
                BottomInfoSection(
                    title = item.authorName,
                    description = item.title,
                    isExpanded = true,
                    modifier = Modifier.align(Alignment.BottomStart)
                )
                Column(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The final `false` is a positional argument after named ones, which Kotlin
                    // accepts only when the named arguments are in their declared positions, so it
                    // fills the fifth parameter. With 42,000 of 186,000 ms, the bar is 42/186 ≈
                    // 22.6% through.
                    VideoProgressBar2(
                        currentTimeMs = 42_000f,
                        totalDurationMs = 186_000f,
                        onSeek = { },
                        modifier = Modifier.fillMaxWidth(),
                        false
                    )
                    // The 24 dp spacer below the bar keeps it off the very bottom of the inner
                    // Box.
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }
            // `currentTab` is passed as its own string rather than read from `tabs`, so which tab
            // shows as selected depends on how VideoFeedTopBar matches that string.
            VideoFeedTopBar(
                tabs = tabs,
                currentTab = "recommend",
                onMessageClick = { },
                onTabSelected = { },
                onMoreClick = { },
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }
}
