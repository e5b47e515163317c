/*
 * Calls releaseAll on the feed player pool when the enclosing Compose effect is disposed.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import com.brivirio.billiard.core.media.FeedVodPlayerPool

private class FeedPoolReleaseEffect(
    private val feedPool: FeedVodPlayerPool
) : DisposableEffectResult {
    override fun dispose() {
        feedPool.releaseAll()
    }
}
