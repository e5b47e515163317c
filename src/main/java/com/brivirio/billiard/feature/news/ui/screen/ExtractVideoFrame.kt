/*
 * Gets a video's first frame, caching its reported size as that URL's aspect ratio.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.graphics.Bitmap

private suspend fun extractVideoFrame(url: String): Bitmap? =
    extractNewsVideoFirstFrame(url) { width, height ->
        cacheNewsVideoAspectRatio(url, width, height)
    }
