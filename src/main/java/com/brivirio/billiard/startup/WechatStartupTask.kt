/*
 * Synchronous startup task that initializes WeChat authentication with the Application, but only
 * when the stored privacy decision is Accepted.
 */
package com.brivirio.billiard.startup

import android.app.Application
import com.brivirio.billiard.core.common.startup.StartupTask
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.social.wechat.WechatAuthManager

/** 在用户同意隐私政策后初始化微信 SDK。 */
internal class WechatStartupTask(
    private val application: Application,
) : StartupTask {
    override val name: String = "Wechat"
    override val isAsync: Boolean = false
    override val dependencies: List<Class<out StartupTask>> = listOf(RepositoryTask::class.java)

    override suspend fun execute() {
        // When no consent store is set, the ?. call yields null. A null, Unknown or any other
        // non-Accepted decision leaves the WeChat SDK uninitialized.
        val decision = RepositoryProvider.privacyConsentStore?.decision()
        if (decision == PrivacyConsentDecision.Accepted) {
            WechatAuthManager.init(application)
        }
    }
}
