/*
 * Synchronous startup task, declared after RepositoryTask, whose execute reads the privacy consent
 * decision and then returns whether or not consent was given.
 */
package com.brivirio.billiard.startup

import android.app.Application
import com.brivirio.billiard.core.common.startup.StartupTask
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.RepositoryProvider

/** 腾讯视频云播放器 License 任务：目前仅检查隐私同意状态，不做其他操作。 */
internal class TencentPlayerLicenceTask(
    @Suppress("UNUSED_PARAMETER") private val application: Application,
) : StartupTask {
    override val name: String = "TencentPlayerLicence"
    override val isAsync: Boolean = false
    override val dependencies: List<Class<out StartupTask>> = listOf(RepositoryTask::class.java)

    override suspend fun execute() {
        // When no consent store is set, the ?. call gives null, which is handled the same as a
        // decision that is not Accepted.
        val decision = RepositoryProvider.privacyConsentStore?.decision()
        if (decision != PrivacyConsentDecision.Accepted) return
    }
}
