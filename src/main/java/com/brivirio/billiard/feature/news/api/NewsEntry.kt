/*
 * Declares the contract for opening news screens: each method takes a Context, the screen's
 * arguments and NavOptions, which default to NavOptions(). Implementers must supply the detail,
 * comment-replies and video-player openers. The other four methods default to an empty body, so an
 * implementation that does not override them ignores those calls without navigating.
 */
package com.brivirio.billiard.feature.news.api

import android.content.Context
import com.brivirio.billiard.core.navigation.NavOptions

interface NewsEntry {
    fun openDetail(
        context: Context,
        args: NewsDetailArgs,
        options: NavOptions = NavOptions()
    )

    fun openCommentReplies(
        context: Context,
        args: NewsCommentRepliesArgs,
        options: NavOptions = NavOptions()
    )

    /**
     * videoUrl and playerName default to empty strings and startPosition to 0L, so callers may
     * pass only contentId.
     */
    fun openVideoPlayer(
        context: Context,
        contentId: String,
        videoUrl: String = "",
        startPosition: Long = 0L,
        playerName: String = "",
        options: NavOptions = NavOptions()
    )

    fun openVideoByContent(
        context: Context,
        contentId: String,
        videoUrl: String = "",
        options: NavOptions = NavOptions()
    ) = Unit

    fun openVideoFeed(
        context: Context,
        contentId: String,
        videoUrl: String = "",
        preferredTab: VideoFeedPreferredTab = VideoFeedPreferredTab.Recommend,
        options: NavOptions = NavOptions()
    ) = Unit

    fun openReport(
        context: Context,
        targetType: Int,
        targetId: String,
        options: NavOptions = NavOptions()
    ) = Unit

    fun openHighlightReplayList(
        context: Context,
        options: NavOptions = NavOptions()
    ) = Unit
}
