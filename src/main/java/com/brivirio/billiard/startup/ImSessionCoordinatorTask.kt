/*
 * Wires the IM session coordinator into app startup: it runs synchronously after the repository,
 * IM and push tasks, and supplies consent checks, push activation and user binding as callbacks
 * around each connection.
 */
package com.brivirio.billiard.startup

import com.brivirio.billiard.auth.ImSessionCoordinator
import com.brivirio.billiard.core.common.startup.StartupTask
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.push.PushCoordinator

class ImSessionCoordinatorTask(
    private val pushCoordinator: PushCoordinator,
    private val tencentImInitializer: TencentImInitializer,
) : StartupTask {

    override val name = "ImSessionCoordinator"
    override val isAsync = false
    /**
     * These tasks run first, so RepositoryProvider, IM and push are set up before the coordinator
     * uses them.
     */
    override val dependencies = listOf(
        RepositoryTask::class.java,
        TencentIMStartupTask::class.java,
        TencentPushStartupTask::class.java,
    )

    override suspend fun execute() {
        // Connecting needs stored consent to be Accepted, and a missing consent store counts as
        // not accepted. Push is activated before IM is initialized, and the connection goes ahead
        // only on Ready. The user id is bound to push after connect and unbound on invalidation.
        ImSessionCoordinator(
            chatRoomRepository = RepositoryProvider.chatRoomRepository,
            canConnect = {
                RepositoryProvider.privacyConsentStore?.decision() == PrivacyConsentDecision.Accepted
            },
            beforeConnect = {
                pushCoordinator.activateIfAccepted()
                tencentImInitializer.initializeIfAccepted() == TencentImInitializationResult.Ready
            },
            afterConnect = { userId: Long ->
                pushCoordinator.bindLoggedInUser(userId)
            },
            onSessionInvalidated = { userId: Long ->
                pushCoordinator.invalidateLoggedInUserBinding(userId)
            },
        ).start()
    }
}
