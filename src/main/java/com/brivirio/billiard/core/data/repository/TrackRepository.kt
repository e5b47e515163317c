package com.brivirio.billiard.core.data.repository

/**
 * 已读采集：先缓存已读记录，再批量提交。
 */
interface TrackRepository {
    /** 登记一次已读。 */
    fun cacheRead(bizId: String, bizType: TrackBizType)

    /** 异步提交 [cacheRead] 累积的已读记录。 */
    fun flushPendingReadsAsync()

    /** 提交 [cacheRead] 累积的已读记录；suspend 形式便于需要等待的调用点。 */
    suspend fun flushPendingReads()
}
