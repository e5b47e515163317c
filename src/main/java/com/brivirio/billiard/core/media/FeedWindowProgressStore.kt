/*
 * Stores playback positions per page in a map. save drops values that are not positive, get
 * returns 0 when a page has no entry, and retainWindow removes pages outside current plus or minus
 * windowRadius, clamped to the valid page range.
 */
package com.brivirio.billiard.core.media

/**
 * 按页保存的播放进度快照（毫秒），不持有播放器实例。
 */
class FeedWindowProgressStore(private val windowRadius: Int = FeedPlayerScheduler.DEFAULT_WINDOW_RADIUS) {
    private val progressMsByPage = HashMap<Int, Long>()

    fun save(page: Int, progressMs: Long) {
        if (page < 0) return
        // Zero or negative progress removes the entry, so get falls back to 0.
        if (progressMs <= 0L) {
            progressMsByPage.remove(page)
            return
        }
        progressMsByPage[page] = progressMs
    }

    fun get(page: Int): Long = progressMsByPage[page] ?: 0L

    fun clear(page: Int) { progressMsByPage.remove(page) }

    fun clearAll() { progressMsByPage.clear() }

    /** 删除调度窗口外的条目；无效的页数或当前页时全部清空。 */
    fun retainWindow(current: Int, total: Int) {
        if (total <= 0 || current < 0) {
            progressMsByPage.clear()
            return
        }
        // For example, current 2, radius 4 and total 5 keep pages 0 to 4.
        val minPage = (current - windowRadius).coerceAtLeast(0)
        val maxPage = (current + windowRadius).coerceAtMost(total - 1)
        progressMsByPage.keys.retainAll { it in minPage..maxPage }
    }

    internal fun savedPages(): Set<Int> = progressMsByPage.keys.toSet()
}
