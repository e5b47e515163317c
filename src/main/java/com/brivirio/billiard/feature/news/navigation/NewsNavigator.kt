/*
 * Implements NewsEntry as a singleton that builds each screen's Activity intent through that
 * Activity's createIntent factory, applies the NavOptions to it and starts it from the given
 * Context. The video, feed and report openers return without navigating when their id is blank.
 * openVideoFeed also writes the starting list, index, paging flag, tab key and source type into
 * the shared VideoListHolder before it starts the player. Each call therefore overwrites what an
 * earlier call stored there.
 */
package com.brivirio.billiard.feature.news.navigation

import android.content.Context
import com.brivirio.billiard.core.navigation.NavOptions
import com.brivirio.billiard.core.navigation.applyNavOptions
import com.brivirio.billiard.core.ui.format.RelativeTime
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.feature.news.api.NewsCommentRepliesArgs
import com.brivirio.billiard.feature.news.api.NewsDetailArgs
import com.brivirio.billiard.feature.news.api.NewsEntry
import com.brivirio.billiard.feature.news.api.VideoFeedPreferredTab
import com.brivirio.billiard.feature.news.ui.activity.CommentReplyActivity
import com.brivirio.billiard.feature.news.ui.activity.HighlightReplayActivity
import com.brivirio.billiard.feature.news.ui.activity.NewsDetailActivity
import com.brivirio.billiard.feature.news.ui.activity.ReportActivity
import com.brivirio.billiard.feature.news.ui.activity.VideoPlayerActivity
import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem
import com.brivirio.billiard.feature.news.ui.vm.VideoListHolder
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerFeedMode

object NewsNavigator : NewsEntry {
    override fun openDetail(
        context: Context,
        args: NewsDetailArgs,
        options: NavOptions
    ) {
        // Of the detail args, only newsId reaches the detail screen.
        val intent = NewsDetailActivity.createIntent(context, args.newsId)
        context.startActivity(intent.applyNavOptions(options))
    }

    override fun openCommentReplies(
        context: Context,
        args: NewsCommentRepliesArgs,
        options: NavOptions
    ) {
        // The root comment stays null when none was given and is converted to a NewsComment only
        // when present.
        val intent = CommentReplyActivity.createIntent(
            context = context,
            newsId = args.newsId,
            commentId = args.commentId,
            parentComment = args.rootComment?.toNewsComment()
        )
        context.startActivity(intent.applyNavOptions(options))
    }

    override fun openVideoPlayer(
        context: Context,
        contentId: String,
        videoUrl: String,
        startPosition: Long,
        playerName: String,
        options: NavOptions
    ) {
        // An empty or whitespace-only id ends the call, and no screen is started.
        if (contentId.isBlank()) return
        // A non-blank playerName selects PlayerVideos mode. The default empty name, or a
        // whitespace-only one, selects Single mode.
        val feedMode = if (playerName.isNotBlank()) {
            VideoPlayerFeedMode.PlayerVideos
        } else {
            VideoPlayerFeedMode.Single
        }
        // This is the only opener that passes playerName and startPosition on to the player.
        val intent = VideoPlayerActivity.createIntent(
            context = context,
            initialVideoUrl = videoUrl,
            initialContentId = contentId,
            playerName = playerName,
            feedMode = feedMode,
            startPosition = startPosition
        )
        context.startActivity(intent.applyNavOptions(options))
    }

    override fun openVideoByContent(
        context: Context,
        contentId: String,
        videoUrl: String,
        options: NavOptions
    ) {
        // Uses the same blank-id guard as openVideoPlayer.
        if (contentId.isBlank())
            return
        // Always selects FeedByContent mode and passes only the URL and the id, with no player
        // name or start position.
        val intent = VideoPlayerActivity.createIntent(
            context = context,
            initialVideoUrl = videoUrl,
            initialContentId = contentId,
            feedMode = VideoPlayerFeedMode.FeedByContent
        )
        context.startActivity(intent.applyNavOptions(options))
    }

    override fun openVideoFeed(
        context: Context,
        contentId: String,
        videoUrl: String,
        preferredTab: VideoFeedPreferredTab,
        options: NavOptions
    ) {
        if (contentId.isBlank()) return
        // Seeds the feed with one item built from the id and the URL; its title and cover are
        // empty and its contentType is 1.
        val ui = NewsUiItem(
            id = contentId,
            title = "",
            coverImage = "",
            publishTime = RelativeTime.JustNow,
            videoUrl = videoUrl,
            contentType = 1
        )
        // These writes replace the holder's previous list and flags; index 0 points at the single
        // seeded item, and canLoadMore is set to true.
        VideoListHolder.contentIds = PagedListUiState(items = listOf(ui))
        VideoListHolder.initialIndex = 0
        VideoListHolder.canLoadMore = true
        // Each branch of the when below assigns this val exactly once, and the when covers all
        // three enum values, so the compiler knows feedMode is set before the intent is built.
        val feedMode: VideoPlayerFeedMode
        // Stays empty unless the tab is History; in that case the same value is stored in the
        // holder and also passed in the intent.
        var sourceType = ""
        when (preferredTab) {
            // Favorite and Recommend both clear the holder's source type and use FeedCursor mode;
            // they differ only in preferredTabKey, which is "favorite" or "recommend".
            VideoFeedPreferredTab.Favorite -> {
                VideoListHolder.favoriteAndHistorySourceType = null
                VideoListHolder.preferredTabKey = "favorite"
                feedMode = VideoPlayerFeedMode.FeedCursor
            }

            VideoFeedPreferredTab.History -> {
                sourceType = "history"
                VideoListHolder.favoriteAndHistorySourceType = sourceType
                // History keeps the tab key "recommend" and selects FavoriteAndHistory mode
                // instead of FeedCursor.
                VideoListHolder.preferredTabKey = "recommend"
                feedMode = VideoPlayerFeedMode.FavoriteAndHistory
            }

            VideoFeedPreferredTab.Recommend -> {
                VideoListHolder.favoriteAndHistorySourceType = null
                VideoListHolder.preferredTabKey = "recommend"
                feedMode = VideoPlayerFeedMode.FeedCursor
            }

        }
        val intent = VideoPlayerActivity.createIntent(
            context = context,
            initialVideoUrl = videoUrl,
            initialContentId = contentId,
            feedMode = feedMode,
            sourceType = sourceType
        )
        context.startActivity(intent.applyNavOptions(options))
    }

    override fun openReport(
        context: Context,
        targetType: Int,
        targetId: String,
        options: NavOptions
    ) {
        // Only targetId is checked for blankness; targetType is passed through unchecked.
        if (targetId.isBlank()) return
        val intent = ReportActivity.createIntent(
            context = context,
            targetId = targetId,
            targetType = targetType
        )
        context.startActivity(intent.applyNavOptions(options))
    }

    /**
     * Takes no ids and has no guard, so every call starts the replay list.
     */
    override fun openHighlightReplayList(context: Context, options: NavOptions) {
        val intent = HighlightReplayActivity.createIntent(context)
        context.startActivity(intent.applyNavOptions(options))
    }
}
