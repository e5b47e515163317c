/*
 * Returns a page's TX VOD player to the feed pool, keyed by page index, when the effect is
 * disposed.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import com.tencent.rtmp.TXVodPlayer
import com.brivirio.billiard.core.media.FeedVodPlayerPool

private class PlayerReleaseEffect(
    private val txVodPlayer: TXVodPlayer?,
    private val pool: FeedVodPlayerPool,
    private val page: Int
) : DisposableEffectResult {
    override fun dispose() {
        // A null player means nothing to release.
        txVodPlayer?.let { pool.release(page, it) }
    }
}
