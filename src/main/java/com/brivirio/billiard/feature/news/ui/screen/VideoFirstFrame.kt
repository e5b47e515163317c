/*
 * Gets a video's first frame and caches its reported size as that URL's aspect ratio.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.graphics.Bitmap

internal fun loadVideoFirstFrame(url: String): Bitmap? {
    return extractNewsVideoFirstFrame(url) { width, height ->
        cacheNewsVideoAspectRatio(url, width, height)
    }
}
