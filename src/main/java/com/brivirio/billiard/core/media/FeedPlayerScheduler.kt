package com.brivirio.billiard.core.media

/**
 * Feed 内点播播放器调度：以当前页为中心划分角色与窗口。
 *
 * 本类只负责纯函数的角色决策与窗口切分，
 * 真正的播放器生命周期与 view 绑定由 [FeedVodPlayerPool] 处理。
 *
 * 角色规则：
 * - 与当前页相同：[FeedRole.HOT]
 * - 与当前页偏移 ≤ warmRadius：[FeedRole.WARM]
 * - 其它：[FeedRole.COLD]
 */
class FeedPlayerScheduler(
    val poolSize: Int = FeedVodPlayerPool.DEFAULT_POOL_SIZE,
    val windowRadius: Int = DEFAULT_WINDOW_RADIUS,
) {
    init {
        require(poolSize >= 1) { "poolSize 至少为 1" }
        require(windowRadius >= 0) { "windowRadius 不能为负" }
    }

    /** 当前页相邻 warm 的半径：(poolSize - 1) / 2，且不超过 [windowRadius]。 */
    val warmRadius: Int = ((poolSize - 1) / 2).coerceIn(0, windowRadius)

    /**
     * 给定页与当前页的偏移量（page - current），返回该页在调度里的角色。
     * 偏移 0 → HOT；绝对值 ≤ warmRadius → WARM；其它 → COLD。
     */
    fun roleFor(offset: Int): FeedRole = when {
        offset == 0 -> FeedRole.HOT
        // With the default poolSize 5, warmRadius is (5 - 1) / 2 = 2, so HOT plus offsets ±1 and
        // ±2 needs exactly five players; poolSize 3 gives radius 1.
        kotlin.math.abs(offset) <= warmRadius -> FeedRole.WARM
        else -> FeedRole.COLD
    }

    /**
     * 返回当前页周围"允许持有运行时播放器"的页集合（offset ∈ [-warmRadius, +warmRadius]）。
     * 按页码升序。
     */
    fun activePages(current: Int, total: Int): Set<Int> = collectPages(current, total, warmRadius)

    /**
     * 返回当前页周围"允许保留进度快照"的页集合（offset ∈ [-windowRadius, +windowRadius]）。
     */
    fun windowPages(current: Int, total: Int): Set<Int> = collectPages(current, total, windowRadius)

    private fun collectPages(current: Int, total: Int, radius: Int): Set<Int> {
        // A negative current, such as the pool's initial -1, or no pages yields an empty set.
        if (total <= 0 || current < 0) return emptySet()
        // Offsets are visited in ascending order, so insertion order is ascending page order.
        val pages = LinkedHashSet<Int>()
        for (offset in -radius..radius) {
            val page = current + offset
            // Pages past either end are dropped, so near an edge the set is smaller: current 0,
            // radius 2 gives {0, 1, 2}.
            if (page in 0 until total) pages.add(page)
        }
        return pages
    }

    companion object {
        /** 默认窗口半径。 */
        const val DEFAULT_WINDOW_RADIUS = 4
    }
}
