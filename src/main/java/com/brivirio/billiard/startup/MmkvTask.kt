/*
 * Startup task that runs synchronously once LoggerTask has finished. It initializes app storage
 * first, then starts the cross-process MMKV service only if storage reports that it is using MMKV.
 */
package com.brivirio.billiard.startup

import android.app.Application
import com.brivirio.billiard.core.common.startup.StartupTask
import com.brivirio.billiard.core.data.ipc.MmkvIpcService
import com.brivirio.billiard.core.data.storage.AppStorageService

/**
 * MMKV 存储启动任务（同步）。
 *
 * 依赖 [LoggerTask]，在其完成后初始化 [AppStorageService]；
 * 使用 MMKV 存储时再初始化 [MmkvIpcService]。
 */
class MmkvTask(private val application: Application) : StartupTask {

    override val name: String = "MMKV"

    override val isAsync: Boolean = false

    override val dependencies: List<Class<out StartupTask>> = listOf(
        LoggerTask::class.java  // 依赖日志初始化
    )

    override suspend fun execute() {
        // 初始化应用存储
        AppStorageService.initialize(application)
        // 仅在使用 MMKV 存储时初始化跨进程服务
        if (AppStorageService.isUsingMmkv()) {
            MmkvIpcService.init(application)
        }
    }
}
