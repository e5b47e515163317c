/*
 * Gates Tencent IM SDK initialization on privacy consent. It reads the stored decision, builds the
 * startup config from the current environment, and passes a lambda that calls TencentIMManager to
 * initializeTencentImAfterConsent, which decides whether that lambda runs.
 */
package com.brivirio.billiard.startup

import android.content.Context
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.im.TencentIMManager
import com.brivirio.billiard.environment.AppEnvironmentManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** 腾讯云 IM SDK 初始化器（供 [TencentIMStartupTask] 使用）。 */
@Singleton
class TencentImInitializer @Inject constructor(
    @ApplicationContext private val context: Context,
    private val environmentManager: AppEnvironmentManager,
) {
    /**
     * Concurrent callers run one attempt at a time on this singleton, but every call still
     * re-reads consent and may attempt initialization again.
     */
    @Synchronized
    fun initializeIfAccepted(): TencentImInitializationResult {
        // A missing consent store counts as Unknown, so the SDK is skipped rather than
        // initialized.
        val decision = RepositoryProvider.privacyConsentStore?.decision() ?: PrivacyConsentDecision.Unknown
        val config = tencentImStartupConfig(
            environment = environmentManager.current,
            debug = false,
        )
        // The lambda's boolean return, or an exception it throws, decides between Ready and
        // Failed.
        val result = initializeTencentImAfterConsent(decision) {
            TencentIMManager.initialize(context.applicationContext, config.appId, config.debug)
        }
        // A skip caused by missing consent is returned without logging.
        if (result == TencentImInitializationResult.Failed) {
            AppLogger.w(TAG, "Tencent IM initialization failed after privacy consent")
        }
        return result
    }

    private companion object {
        const val TAG = "TencentImInitializer"
    }
}
