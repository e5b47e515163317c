/*
 * Decides when a keyed item counts as exposed. A key must be reported visible twice, with at least
 * minVisibleMs between the first call and a later one, before onExposed fires once. The reported
 * set deduplicates keys until resetPage. Hiding a key drops its pending start time and, for banner
 * scope, also its reported mark. All state is guarded by one lock.
 */
package com.brivirio.billiard.core.analytics

import android.os.SystemClock

/**
 * 统一的曝光统计辅助：首次达到最小可见时长后上报。
 *
 * **规则**
 * - Feed 等列表：首次在屏上达到最小可见时长后上报，同页每条 id 仅上报一次；离屏时清除 pending，
 *   避免快速滑动产生误计。
 * - Banner：每轮轮播窗口内同一张图最多上报一次（调用方在换页时调用 [endBannerCycle]）。
 *
 * 通过注入 [elapsedRealtime] 便于单元测试（默认与 [android.os.SystemClock.elapsedRealtime] 同源）。
 */
class ExposureTracker(
    private val minVisibleMs: Long = DEFAULT_MIN_VISIBLE_MS,
    private val elapsedRealtime: () -> Long = { SystemClock.elapsedRealtime() },
    private val onExposed: (key: String, visibleDurationSec: Int) -> Unit,
) {
    enum class Scope {
        /**
         * 整页生命周期内每个 key 最多上报一次。
         */
        PAGE_VISIT,

        /**
         * 同一张 banner 在「本轮展示周期」内最多上报一次；离屏后允许下一轮再次计曝。
         */
        BANNER_CYCLE,
    }

    private data class Pending(val key: String, val visibleSince: Long)

    private val lock = Any()
    private val reported = mutableSetOf<String>()
    private val pending = mutableMapOf<String, Pending>()

    /**
     * @param visible true 表示该 key 对应内容当前可见。
     */
    fun onVisibilityChanged(key: String, visible: Boolean, scope: Scope = Scope.PAGE_VISIT) {
        /**
         * Keys are trimmed first, so " a " and "a" share state, and blank keys are ignored.
         */
        val k = key.trim()
        if (k.isEmpty()) return
        synchronized(lock) {
            if (visible) {
                if (k in reported) return
                val now = elapsedRealtime()
                val p = pending[k]
                if (p == null) {
                    pending[k] = Pending(k, now)
                    return
                }
                // For example, a key first visible at 5000 ms and again at 6400 ms gives 1400 ms,
                // which passes the 1000 ms default and reports 1 second. A second call at 5600 ms
                // instead keeps the key pending with its original start.
                val durationMs = now - p.visibleSince
                if (durationMs < minVisibleMs) {
                    return
                }
                pending.remove(k)
                reported.add(k)
                // Integer division floors the value and the minimum is 1, so a 300 ms threshold
                // still reports 1 second rather than 0.
                val durationSec = (durationMs / 1000L).toInt().coerceAtLeast(1)
                // The callback runs while the lock is held.
                onExposed(k, durationSec)
            } else {
                pending.remove(k)
                if (scope == Scope.BANNER_CYCLE) {
                    reported.remove(k)
                }
            }
        }
    }

    /**
     * 清空去重与 pending，供页面重新进入时调用。
     */
    fun resetPage() {
        synchronized(lock) {
            reported.clear()
            pending.clear()
        }
    }

    /**
     * 结束当前 banner 轮播展示，以便下一轮对同一 key 再次累计可见时长。
     */
    fun endBannerCycle(key: String) {
        onVisibilityChanged(key, visible = false, scope = Scope.BANNER_CYCLE)
    }

    companion object {
        const val DEFAULT_MIN_VISIBLE_MS: Long = 1_000L
    }
}
