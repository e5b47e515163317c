/*
 * A synchronous startup step after RepositoryTask that reads the consent decision from
 * RepositoryProvider. With consent accepted, it starts the attribution providers and analytics,
 * then syncs the stored user id. A failure at any gate ends the task silently.
 */
package com.brivirio.billiard.startup

import com.brivirio.billiard.core.analytics.AnalyticsInitializer
import com.brivirio.billiard.core.analytics.GdtAttributionProvider
import com.brivirio.billiard.core.analytics.OceanEngineAttributionProvider
import com.brivirio.billiard.core.analytics.UmengUserProfileSync
import com.brivirio.billiard.core.common.startup.StartupTask
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.RepositoryProvider

/**
 * Umeng 统计初始化任务。
 * 启动期以同步任务运行。
 * 仅当用户已同意隐私时才执行广告归因、统计初始化与用户标识设置。
 */
class UmengStartupTask(
    private val initializer: AnalyticsInitializer,
    private val userProfileSync: UmengUserProfileSync
) : StartupTask {

    override val name: String = "Umeng"

    override val isAsync: Boolean = false

    override val dependencies: List<Class<out StartupTask>> = listOf(
        RepositoryTask::class.java
    )

    override suspend fun execute() {
        val consentStore = RepositoryProvider.privacyConsentStore
        // The safe call makes a missing store compare unequal to Accepted, so it is treated like
        // no consent.
        if (consentStore?.decision() != PrivacyConsentDecision.Accepted) {
            return
        }
        // 已同意分支初始化广告归因。
        OceanEngineAttributionProvider.initializeAfterConsent()
        GdtAttributionProvider.initializeAfterConsent()
        // When analytics initialization fails, the user id is not synced, although attribution has
        // already started.
        if (!initializer.initializeAfterConsent()) {
            return
        }
        // 仅在本地存有 userId 时同步用户标识。
        val userId = RepositoryProvider.storageService
            ?.getString(key = "key_user_id", defaultValue = "")
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
        // A whitespace-only id trims to empty and is skipped.
        if (userId != null) {
            userProfileSync.onLogin(userId)
        }
    }
}
