/*
 * Holds fixed composable lambdas for the news detail screen as top-level values: icon slots, retry
 * button labels, lazy-list items for loading, empty comments and spacing, a play glyph, several
 * bottom bars and one comment row. Because each is a single top-level val, every caller passes the
 * same lambda instance instead of building a new one on each composition. The bottom-bar and
 * comment values feed hard-coded arguments and no-op callbacks to NewsBottomBar and
 * NewsCommentItem, so they show fixed states and react to nothing.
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
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.core.data.repository.NewsDetail
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.news.R as NewsR
import com.brivirio.billiard.feature.news.ui.component.NewsCommentItem
import com.brivirio.billiard.feature.news.ui.vm.toUiItem

/**
 * A positive angle in rotate turns the drawable a quarter turn clockwise; the tint comes from the
 * theme's onSurface colour, so it follows the active theme.
 */
internal val moreIconLambda: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_more_24),
        contentDescription = stringResource(NewsR.string.news_more_options),
        modifier = Modifier.rotate(90f),
        tint = BilliardTheme.colors.onSurface
    )
}

/**
 * The RowScope receiver lets this be passed straight to a content slot that is built inside a Row.
 */
internal val retryButtonTextLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_retry))
}

/**
 * The LazyItemScope receiver lets this be handed directly to a lazy list's item call. The fixed
 * 120 dp height gives the loading row the same size whatever the spinner's own size is.
 */
internal val loadingItemLambda: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp),
        contentAlignment = Alignment.Center
    ) {
        // Without an explicit value the spinner would use its default colour rather than the
        // theme's primary.
        CircularProgressIndicator(color = BilliardTheme.colors.primary)
    }
}

/**
 * Draws the same retry string as retryButtonTextLambda but is kept as a separate value.
 */
internal val retryTextButtonTextLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_retry))
}

/**
 * Unlike the loading item, the height here is set by the text plus spacingHuge40 of padding above
 * and below, not by a fixed value.
 */
internal val emptyCommentItemLambda: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = BilliardTheme.dimens.spacingHuge40),
        contentAlignment = Alignment.Center
    ) {
        // The colour comes from getColorDesignSubTitle, so changing secondaryText in the theme
        // changes this tip too.
        Text(
            text = stringResource(NewsR.string.news_empty_comment_tip),
            color = getColorDesignSubTitle(),
            style = BilliardTheme.typography.caption
        )
    }
}

internal val spacerItemLambda: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(BilliardTheme.dimens.spacingHuge))
}

/**
 * The play mark is a text glyph rather than a drawable, so its size follows the h1 style. White is
 * fixed and does not change with the theme.
 */
internal val playIconLambda: @Composable () -> Unit = {
    Box(
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "▶",
            color = Color.White,
            style = BilliardTheme.typography.h1.asSingleLine()
        )
    }
}

/**
 * remember keeps one FocusRequester across recompositions of this lambda instead of creating a
 * fresh one each time. This bar has no detail, empty input and isSaving set to true.
 */
internal val bottomBarEmptyLambda: @Composable () -> Unit = {
    val focusRequester = remember { FocusRequester() }
    NewsBottomBar(
        detail = null,
        commentContent = "",
        isSaving = true,
        isLiked = false,
        isCollected = false,
        replyLevel2Id = null,
        focusRequester = focusRequester,
        onSendComment = {},
        onToggleLike = {},
        onToggleCollect = {},
        onReplyL1Click = {},
        onReplyL2Click = {},
        onContentChange = {},
        onCaptureRect = {}
    )
}

/**
 * Same as bottomBarEmptyLambda except that the input holds fixed non-empty text.
 */
internal val bottomBarWithTextLambda: @Composable () -> Unit = {
    val focusRequester = remember { FocusRequester() }
    NewsBottomBar(
        detail = null,
        commentContent = "这是一条测试评论",
        isSaving = true,
        isLiked = false,
        isCollected = false,
        replyLevel2Id = null,
        focusRequester = focusRequester,
        onSendComment = {},
        onToggleLike = {},
        onToggleCollect = {},
        onReplyL1Click = {},
        onReplyL2Click = {},
        onContentChange = {},
        onCaptureRect = {}
    )
}

/**
 * The only bar here with a detail and isSaving false. Its detail carries 12 favourites and 34
 * comments, while the isLiked argument passed to the bar is false.
 */
internal val bottomBarDetailLambda: @Composable () -> Unit = {
    val detail = NewsDetail(
        id = "1",
        title = "测试资讯",
        contentHtml = "",
        favoriteCount = 12,
        commentCount = 34,
        isLiked = true
    )
    val focusRequester = remember { FocusRequester() }
    NewsBottomBar(
        detail = detail,
        commentContent = "",
        isSaving = false,
        isLiked = false,
        isCollected = false,
        replyLevel2Id = null,
        focusRequester = focusRequester,
        onSendComment = {},
        onToggleLike = {},
        onToggleCollect = {},
        onReplyL1Click = {},
        onReplyL2Click = {},
        onContentChange = {},
        onCaptureRect = {}
    )
}

/**
 * Same as bottomBarDetailLambda, but every count in the detail is 0, which shows the zero-count
 * state.
 */
internal val bottomBarDetailNoCommentLambda: @Composable () -> Unit = {
    val detail = NewsDetail(
        id = "1",
        title = "测试资讯",
        contentHtml = "",
        favoriteCount = 0,
        commentCount = 0,
        isLiked = false
    )
    val focusRequester = remember { FocusRequester() }
    NewsBottomBar(
        detail = detail,
        commentContent = "",
        isSaving = false,
        isLiked = false,
        isCollected = false,
        replyLevel2Id = null,
        focusRequester = focusRequester,
        onSendComment = {},
        onToggleLike = {},
        onToggleCollect = {},
        onReplyL1Click = {},
        onReplyL2Click = {},
        onContentChange = {},
        onCaptureRect = {}
    )
}

/**
 * Same as bottomBarWithTextLambda except that isLiked is true.
 */
internal val bottomBarTextLikeLambda: @Composable () -> Unit = {
    val focusRequester = remember { FocusRequester() }
    NewsBottomBar(
        detail = null,
        commentContent = "这是一条测试评论",
        isSaving = true,
        isLiked = true,
        isCollected = false,
        replyLevel2Id = null,
        focusRequester = focusRequester,
        onSendComment = {},
        onToggleLike = {},
        onToggleCollect = {},
        onReplyL1Click = {},
        onReplyL2Click = {},
        onContentChange = {},
        onCaptureRect = {}
    )
}

/**
 * The raw NewsComment goes through toUiItem before it is drawn, because NewsCommentItem takes the
 * UI item and not the repository model. Its values are 37 likes, 0 replies and liked false.
 */
internal val commentItemLambda: @Composable () -> Unit = {
    val comment = NewsComment(
        id = "1",
        userId = "u1",
        nickname = "张三",
        avatarUrl = "",
        content = "稳定性来自对失误代价的评估：宁可少赚一分，也不要把母球送到对手舒服的长台。",
        publishTime = "3小时前",
        likeCount = 37,
        replyCount = 0,
        liked = false
    )
    NewsCommentItem(
        comment = comment.toUiItem()
    )
}

/** Grey of secondary design text (empty tips, captions). */
@Composable
internal fun getColorDesignSubTitle(): Color = BilliardTheme.colors.secondaryText
