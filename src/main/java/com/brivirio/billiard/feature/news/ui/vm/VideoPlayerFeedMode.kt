/*
 * Names five feed modes; no behavior is attached to them here.
 */
package com.brivirio.billiard.feature.news.ui.vm

enum class VideoPlayerFeedMode {
    FeedCursor,
    FeedByContent,
    FavoriteAndHistory,
    Single,
    PlayerVideos,
}
