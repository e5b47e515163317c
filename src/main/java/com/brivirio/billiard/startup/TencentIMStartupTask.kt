/*
 * Startup task that runs Tencent IM initialization asynchronously, with RepositoryTask declared as
 * its only dependency.
 */
package com.brivirio.billiard.startup

import com.brivirio.billiard.core.common.startup.StartupTask

/** 初始化腾讯云 IM SDK。 */
internal class TencentIMStartupTask(
    private val initializer: TencentImInitializer,
) : StartupTask {
    override val name: String = "TencentIM"
    override val isAsync: Boolean = true
    override val dependencies: List<Class<out StartupTask>> = listOf(RepositoryTask::class.java)

    override suspend fun execute() {
        // The returned result is discarded here; a Failed outcome is logged inside the initializer
        // instead.
        initializer.initializeIfAccepted()
    }
}
