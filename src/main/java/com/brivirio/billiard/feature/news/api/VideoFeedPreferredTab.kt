/*
 * Names the tab that openVideoFeed should open the video feed on.
 */
package com.brivirio.billiard.feature.news.api

enum class VideoFeedPreferredTab {
    Recommend,
    Favorite,
    History
}
