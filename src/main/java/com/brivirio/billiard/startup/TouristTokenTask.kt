/*
 * Runs in the background after RepositoryTask and EntryProviderTask, so RepositoryProvider is
 * already installed. It first completes the token step and then uploads pending read records
 * through trackRepository. Only the upload is guarded; its failures become warnings.
 */
package com.brivirio.billiard.startup

import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.startup.StartupTask
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import java.util.concurrent.CancellationException

/**
 * 游客态 + token 解析任务（异步后台执行）。
 *
 * 1. 调用 [StartupGate.ensureToken]；
 * 2. 随后执行 trackRepository 的 flushPendingReads，把待上报的已读记录 flush 到远端；
 *    flush 异常仅记录日志，不影响启动期其余任务。
 */
class TouristTokenTask : StartupTask {

    override val name: String = "TouristToken"

    override val isAsync: Boolean = true

    override val dependencies: List<Class<out StartupTask>> =
        listOf(RepositoryTask::class.java, EntryProviderTask::class.java)

    override suspend fun execute() {
        // Exceptions from this call are not caught here, and the flush is skipped when it throws.
        StartupGate.ensureToken()
        flushPendingReads()
    }

    private suspend fun flushPendingReads() {
        try {
            // Kotlin's coroutine CancellationException is this same Java class on the JVM, so the
            // first catch rethrows cancellation before the general handler.
            RepositoryProvider.trackRepository.flushPendingReads()
        } catch (e: CancellationException) {
            // 协程取消信号必须放行。
            throw e
        } catch (e: Exception) {
            AppLogger.w(TAG, "flush pending reads failed: ${e.message}")
        }
    }

    private companion object {
        const val TAG = "TouristTokenTask"
    }
}
