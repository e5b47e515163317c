/*
 * Holds reusable composable lambdas for the news detail screen as top-level stable values: the
 * retry label, comment-list items for the loading, empty and trailing states, a play glyph, and
 * fixed-argument renderings of NewsBottomBar and NewsCommentItem. Each lambda is created once and
 * stored in a val, so callers pass the same instance on every recomposition instead of allocating
 * a new one. Lambdas with a RowScope or LazyItemScope receiver fit directly into a button content
 * slot or a lazy-list item slot. The receiverless ones can be called from any composable.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.core.data.repository.NewsDetail
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.news.ui.component.NewsCommentItem
import com.brivirio.billiard.feature.news.ui.vm.toUiItem

/**
 * Uses the RowScope receiver so it can be passed straight into a Button content slot. The label
 * comes from the core UI string common_retry.
 */
@Suppress("MagicNumber")
@Stable
internal val retryButtonText: @Composable() (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.common_retry))
    }

/**
 * The fixed 120.dp height gives the spinner a steady area within the comment list.
 * Alignment.Center places the indicator in the middle of that area.
 */
@Suppress("MagicNumber")
@Stable
internal val commentLoadingItem: @Composable() (LazyItemScope.() -> Unit) =
    @Composable {
        Box(
            modifier = Modifier.fillMaxWidth().height(120.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(color = BilliardTheme.colors.primary)
        }
    }

/**
 * Shows the same common_retry label as retryButtonText, but as a separate instance, so a
 * text-style button has its own value.
 */
@Suppress("MagicNumber")
@Stable
internal val retryTextButtonText: @Composable() (RowScope.() -> Unit) = @Composable {
        Text(text = stringResource(R.string.common_retry))
    }

/**
 * Uses vertical spacingHuge40 padding so the tip has space around it even though the list holds no
 * comments.
 */
@Suppress("MagicNumber")
@Stable
internal val emptyCommentItem: @Composable() (LazyItemScope.() -> Unit) =
    @Composable {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = BilliardTheme.dimens.spacingHuge40),
            contentAlignment = Alignment.Center,
        ) {
            // The string is fully qualified because the imported R is the core UI one, while this
            // tip lives in the news feature's resources. colorDesignSubTitle is not imported, so
            // it resolves from this package.
            Text(
                text = stringResource(com.brivirio.billiard.feature.news.R.string.news_empty_comment_tip),
                color = colorDesignSubTitle,
                style = BilliardTheme.typography.caption,
            )
        }
    }

@Suppress("MagicNumber")
@Stable
internal val commentListBottomSpacer: @Composable() (LazyItemScope.() -> Unit) =
    @Composable {
        // Adds spacingHuge of empty height after the last comment item.
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingHuge))
    }

@Suppress("MagicNumber")
@Stable
internal val videoPlayIcon: @Composable() (() -> Unit) = @Composable {
        // Draws a white play glyph in the h1 style, forced to a single line by asSingleLine. The
        // Box centers the glyph in whatever space the caller gives it.
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = "▶",
                color = Color.White,
                style = BilliardTheme.typography.h1.asSingleLine(),
            )
        }
    }

@Suppress("MagicNumber")
@Stable
internal val bottomBarPreviewEmpty: @Composable() (() -> Unit) = @Composable {
        // Renders the bottom bar in its plainest state: no comment text, enabled, no selected
        // video, and every callback a no-op.
        NewsBottomBar(
            commentText = "",
            enabled = true,
            selectedVideo = null,
            hasSelectedVideo = false,
            commentFocusRequester = remember { FocusRequester() },
            isPriseVideo = false,
            isFavoriteVideo = false,
            onCommentChange = {},
            onSend = {},
            onClearSelectVideo = {},
            onToggleVideoPrise = {},
            onToggleVideoFavorite = {},
            onShowCommentList = {},
            onShowReportVideo = {},
        )
    }

@Suppress("MagicNumber")
@Stable
internal val bottomBarPreviewWithText: @Composable() (() -> Unit) = @Composable {
        // Renders the bottom bar like the empty case, but with comment text filled in, to show the
        // input while it holds content.
        NewsBottomBar(
            commentText = "这是一条测试评论",
            enabled = true,
            selectedVideo = null,
            hasSelectedVideo = false,
            commentFocusRequester = remember { FocusRequester() },
            isPriseVideo = false,
            isFavoriteVideo = false,
            onCommentChange = {},
            onSend = {},
            onClearSelectVideo = {},
            onToggleVideoPrise = {},
            onToggleVideoFavorite = {},
            onShowCommentList = {},
            onShowReportVideo = {},
        )
    }

@Suppress("MagicNumber")
@Stable
internal val bottomBarPreviewWithCounts: @Composable() (() -> Unit) = @Composable {
        // Renders a disabled bar whose NewsDetail carries supportCount 12, commentCount 34 and
        // isSupported true, to show non-zero counts.
        NewsBottomBar(
            commentText = "",
            enabled = false,
            selectedVideo = NewsDetail(
                id = "1",
                title = "测试资讯",
                content = "",
                supportCount = 12,
                commentCount = 34,
                isSupported = true,
            ),
            hasSelectedVideo = false,
            commentFocusRequester = remember { FocusRequester() },
            isPriseVideo = false,
            isFavoriteVideo = false,
            onCommentChange = {},
            onSend = {},
            onClearSelectVideo = {},
            onToggleVideoPrise = {},
            onToggleVideoFavorite = {},
            onShowCommentList = {},
            onShowReportVideo = {},
        )
    }

@Suppress("MagicNumber")
@Stable
internal val bottomBarPreviewDisabled: @Composable() (() -> Unit) = @Composable {
        // Renders a disabled bar like the counts case, but with supportCount and commentCount at 0
        // and isSupported false, to show the zero state.
        NewsBottomBar(
            commentText = "",
            enabled = false,
            selectedVideo = NewsDetail(
                id = "1",
                title = "测试资讯",
                content = "",
                supportCount = 0,
                commentCount = 0,
                isSupported = false,
            ),
            hasSelectedVideo = false,
            commentFocusRequester = remember { FocusRequester() },
            isPriseVideo = false,
            isFavoriteVideo = false,
            onCommentChange = {},
            onSend = {},
            onClearSelectVideo = {},
            onToggleVideoPrise = {},
            onToggleVideoFavorite = {},
            onShowCommentList = {},
            onShowReportVideo = {},
        )
    }

@Suppress("MagicNumber")
@Stable
internal val bottomBarPreviewWithVideo: @Composable() (() -> Unit) = @Composable {
        // Sets hasSelectedVideo to true with filled-in text while selectedVideo stays null. This
        // renders the bar's selected-video branch separately from the NewsDetail it receives.
        NewsBottomBar(
            commentText = "这是一条测试评论",
            enabled = true,
            selectedVideo = null,
            hasSelectedVideo = true,
            commentFocusRequester = remember { FocusRequester() },
            isPriseVideo = false,
            isFavoriteVideo = false,
            onCommentChange = {},
            onSend = {},
            onClearSelectVideo = {},
            onToggleVideoPrise = {},
            onToggleVideoFavorite = {},
            onShowCommentList = {},
            onShowReportVideo = {},
        )
    }

@Suppress("MagicNumber")
@Stable
internal val commentItemPreview: @Composable() (() -> Unit) = @Composable {
        // Builds a NewsComment and passes it through toUiItem before it reaches NewsCommentItem,
        // so the rendering uses the same mapping the screen uses. createdAt is an
        // already-formatted relative-time string, and icon is empty.
        NewsCommentItem(
            item = toUiItem(
                NewsComment(
                    id = "1",
                    userId = "u1",
                    nickName = "测试用户",
                    icon = "",
                    content = "稳定性来自对失误代价的评估：宁可少赚一分，也不要把母球送到对手舒服的长台。",
                    createdAt = "3小时前",
                    supportCount = 37,
                    objectionCount = 2,
                    isReported = false,
                ),
            ),
        )
    }
