package com.brivirio.billiard.feature.news.ui.screen

// A video counts as landscape only when both sides are known and it is wider than tall.
private fun isLandscapeVideo(contentWidth: Int, contentHeight: Int): Boolean {
    // Example: 1920x1080 gives true; 1080x1080 and 0x720 give false.
    return contentWidth > 0 && contentHeight > 0 && contentWidth > contentHeight
}
