/*
 * Asynchronous startup task that starts the push coordinator and then asks it to activate if
 * consent allows. It lists both RepositoryTask and the IM startup task as dependencies.
 */
package com.brivirio.billiard.startup

import com.brivirio.billiard.core.common.startup.StartupTask
import com.brivirio.billiard.push.PushCoordinator

/** 启动推送协调器，并在用户同意隐私政策后激活推送。 */
internal class TencentPushStartupTask(
    private val coordinator: PushCoordinator,
) : StartupTask {
    override val name: String = "TencentPush"
    override val isAsync: Boolean = true
    override val dependencies: List<Class<out StartupTask>> =
        listOf(
            RepositoryTask::class.java,
            TencentIMStartupTask::class.java,
        )

    override suspend fun execute() {
        // start is called before, and independently of, any consent check in this task.
        coordinator.start()
        coordinator.activateIfAccepted()
    }
}
