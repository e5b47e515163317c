/*
 * Contract for setting up analytics in two stages, before and after user consent.
 */
package com.brivirio.billiard.core.analytics

interface AnalyticsInitializer {
    fun isInitialized(): Boolean

    fun preInitialize(): Boolean

    fun initializeAfterConsent(): Boolean
}
