/*
 * Tracker that discards every call; it is the default in AnalyticsProvider until another tracker
 * is installed.
 */
package com.brivirio.billiard.core.analytics

object NoOpAnalyticsTracker : AnalyticsTracker {
    override fun track(event: AnalyticsEvent) = Unit

    override fun startPage(page: AnalyticsPage) = Unit

    override fun endPage(page: AnalyticsPage) = Unit

    override fun signIn(userId: String, provider: String?) = Unit

    override fun signOff() = Unit
}
