/*
 * Runs analytics pre-initialization unconditionally, and starts the two attribution providers and
 * full analytics only when privacy consent is Accepted.
 */
package com.brivirio.billiard.startup

import com.brivirio.billiard.core.analytics.AnalyticsInitializer
import com.brivirio.billiard.core.analytics.GdtAttributionProvider
import com.brivirio.billiard.core.analytics.OceanEngineAttributionProvider
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision

/**
 * 应用启动阶段的统计初始化封装。
 */
internal class UmengApplicationBootstrap(
    private val initializer: AnalyticsInitializer
) {
    /**
     * 在首个 Activity 创建前完成统计 SDK 预初始化。
     * 仅在隐私已同意时初始化广告归因与统计 SDK，返回统计 SDK 是否初始化成功。
     */
    fun initializeBeforeFirstActivity(decision: PrivacyConsentDecision): Boolean {
        // A failed pre-initialization returns before consent is checked, so no attribution
        // provider starts.
        if (!initializer.preInitialize()) {
            return false
        }
        // Any decision other than Accepted returns false, even though pre-initialization
        // succeeded.
        if (decision != PrivacyConsentDecision.Accepted) {
            return false
        }
        OceanEngineAttributionProvider.initializeAfterConsent()
        GdtAttributionProvider.initializeAfterConsent()
        // The attribution providers have already started by this point, whatever this call
        // returns.
        return initializer.initializeAfterConsent()
    }
}
