/*
 * Compose disposal hook that hands a page's player back to the pool when the effect leaves
 * composition.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import com.tencent.rtmp.TXVodPlayer
import com.brivirio.billiard.core.media.FeedVodPlayerPool

class ReleasePlayerOnDispose(
    private val externalPlayer: TXVodPlayer?,
    private val txVodPlayer: TXVodPlayer?,
    private val pool: FeedVodPlayerPool,
    private val page: Int,
) : DisposableEffectResult {
    override fun dispose() {
        // When an external player was supplied, nothing is released; a null txVodPlayer also
        // releases nothing.
        if (externalPlayer != null) return
        txVodPlayer?.let { pool.release(page, it) }
    }

}
