package com.brivirio.billiard.core.analytics

/**
 * preInitialize runs before user consent. initializeAfterConsent runs only after it.
 */
interface AnalyticsInitializer {
    val isInitialized: Boolean

    fun preInitialize(): Boolean

    fun initializeAfterConsent(): Boolean
}
