/*
 * Queues reading records as one JSON batch in key-value storage and uploads them later, one
 * request per business type. It removes only the records whose upload succeeded. cacheLock guards
 * every read-modify-write of the stored batch, so cacheRead and removal never overwrite each
 * other. flushMutex runs one flush at a time. Records cached while a flush is uploading are kept,
 * because removal re-reads storage instead of clearing it.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.storage.StorageService
import com.brivirio.billiard.core.network.api.TrackApiService
import com.brivirio.billiard.core.network.dto.TrackReadReq
import com.brivirio.billiard.core.network.dto.TrackViewRecordReq
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/**
 * 阅读足迹真实实现：
 * - 本地缓存待上传记录；
 * - 上传成功后清理缓存记录。
 */
class RealTrackRepository(
    private val apiService: TrackApiService,
    private val storage: StorageService,
    private val viewTime: () -> String = { TrackReadTime.now() },
    private val flushScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : TrackRepository {
    // Unknown keys are ignored, so stored JSON with extra fields still decodes instead of being
    // treated as broken.
    private val json = Json { ignoreUnknownKeys = true }
    // A plain monitor is enough here because the storage calls under it are synchronous.
    private val cacheLock = Any()
    // A coroutine Mutex makes a second flush wait, so the same snapshot is not uploaded twice.
    private val flushMutex = Mutex()

    override fun cacheRead(bizId: String, bizType: TrackBizType) {
        val cleanId = bizId.trim()
        // Ids that are blank after trimming are dropped and never queued.
        if (cleanId.isEmpty()) return
        val item = PendingTrackRead(
            bizId = cleanId,
            bizType = bizType.code,
            viewTime = viewTime(),
        )
        synchronized(cacheLock) {
            // The append runs under the lock so a concurrent removal cannot write back a list that
            // lacks this item.
            writePendingRecords(readPendingRecords() + item)
        }
    }

    override suspend fun flushPendingReads() {
        flushMutex.withLock {
            // The snapshot is taken under the lock, but uploading happens outside it, so cacheRead
            // never waits on the network.
            val records = synchronized(cacheLock) { readPendingRecords() }
            if (records.isEmpty()) {
                AppLogger.i(TAG, "track/read skip: cache empty")
                return
            }
            AppLogger.i(TAG, "track/read flush size=${records.size}")
            val uploaded = mutableListOf<PendingTrackRead>()
            try {
                // For example, cached types [1, 2, 1] give two requests: type 1 with two records
                // and type 2 with one. A failed group stays cached for the next flush.
                for ((bizType, group) in records.groupBy { it.bizType }) {
                    if (upload(bizType, group)) uploaded += group
                }
            } catch (cancelled: CancellationException) {
                // Keep the groups that already went through before the flush was cancelled
                removePendingRecords(uploaded)
                throw cancelled
            }
            removePendingRecords(uploaded)
        }
    }

    // Runs a flush in the background and returns at once. Errors are only logged, while
    // cancellation is rethrown so the coroutine still ends as cancelled.
    override fun flushPendingReadsAsync() {
        flushScope.launch {
            try {
                flushPendingReads()
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (e: Exception) {
                AppLogger.w(TAG, "flush pending reads error: ${e.message}")
            }
        }
    }

    // Returns true only when the response code is 200. Other codes and exceptions give false,
    // which leaves the group in the cache.
    private suspend fun upload(bizType: Int, records: List<PendingTrackRead>): Boolean =
        try {
            val request = TrackReadReq(
                bizType = bizType,
                records = records.map { TrackViewRecordReq(bizId = it.bizId, viewTime = it.viewTime) },
            )
            val resp = apiService.trackRead(request)
            if (resp.code == SUCCESS_CODE) {
                true
            } else {
                AppLogger.w(TAG, "trackRead failed: code=${resp.code}, msg=${resp.displayMessage}")
                false
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.w(TAG, "trackRead error: ${e.message}")
            false
        }

    private fun readPendingRecords(): List<PendingTrackRead> {
        val raw = storage.getString(STORAGE_KEY, "")
        if (raw.isBlank()) return emptyList()
        return try {
            val batch = json.decodeFromString(PendingTrackReadBatch.serializer(), raw)
            batch.records
        } catch (e: Exception) {
            AppLogger.w(TAG, "pending reads cache broken: ${e.message}")
            storage.remove(STORAGE_KEY)
            emptyList()
        }
    }

    private fun removePendingRecords(uploaded: List<PendingTrackRead>) {
        if (uploaded.isEmpty()) return
        synchronized(cacheLock) {
            // Re-reading storage here keeps any records cached after the snapshot was taken.
            val remain = readPendingRecords().withoutRecords(uploaded)
            writePendingRecords(remain)
        }
    }

    private fun writePendingRecords(records: List<PendingTrackRead>) {
        // An empty list removes the key, which readPendingRecords then reads as blank.
        if (records.isEmpty()) {
            storage.remove(STORAGE_KEY)
            return
        }
        storage.putString(
            key = STORAGE_KEY,
            value = json.encodeToString(
                PendingTrackReadBatch.serializer(),
                PendingTrackReadBatch(records = records),
            ),
        )
    }

    // Removes one stored match per removed item by equality. For example, [A, A, B] without [A]
    // gives [A, B].
    private fun List<PendingTrackRead>.withoutRecords(removed: List<PendingTrackRead>): List<PendingTrackRead> {
        val needRemove = removed.toMutableList()
        return filter { record ->
            val index = needRemove.indexOf(record)
            if (index >= 0) {
                needRemove.removeAt(index)
                false
            } else {
                true
            }
        }
    }

    private companion object {
        const val STORAGE_KEY = "track_pending_read_records"
        const val TAG = "RealTrackRepository"
        const val SUCCESS_CODE = 200
    }
}
