/*
 * Releases the feed player pool, the category slot pool and the stored freeze frames together when
 * the effect that returned this object is disposed.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import com.brivirio.billiard.core.media.FeedCategorySlotPool
import com.brivirio.billiard.core.media.FeedVodPlayerPool
import com.brivirio.billiard.feature.news.ui.vm.CategoryFreezeFrameStore

// 页面销毁时集中释放播放池与冻结首帧资源。
class FeedPoolDisposer(
    private val feedPool: FeedVodPlayerPool,
    private val categorySlots: FeedCategorySlotPool,
    private val freezeFrameStore: CategoryFreezeFrameStore,
) : DisposableEffectResult {
    /**
     * Compose calls this when the owning DisposableEffect leaves composition or its keys change,
     * and the three stores are released in this order.
     */
    override fun dispose() {
        feedPool.releaseAll()
        categorySlots.releaseAll()
        freezeFrameStore.releaseAll()
    }
}
