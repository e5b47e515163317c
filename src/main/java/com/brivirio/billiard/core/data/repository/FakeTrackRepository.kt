/*
 * Keeps cached read ids in memory and counts flushes, exposing both through cachedBizIds and
 * flushCount.
 */
package com.brivirio.billiard.core.data.repository

class FakeTrackRepository : TrackRepository {
    private val cached = mutableListOf<String>()
    var flushCount: Int = 0
        private set

    override fun cacheRead(bizId: String, bizType: TrackBizType) {
        val normalizedBizId = bizId.trim()
        // Ids are trimmed first, so whitespace-only ids are dropped. Duplicates are kept.
        if (normalizedBizId.isEmpty()) return
        cached += normalizedBizId
    }

    override suspend fun flushPendingReads() {
        flushCount += 1
        cached.clear()
    }

    override fun flushPendingReadsAsync() {
        flushCount += 1
        cached.clear()
    }

    fun cachedBizIds(): List<String> = cached.toList()
}
