/*
 * Contract for sending events, marking page start and end, and signing a user in and off.
 */
package com.brivirio.billiard.core.analytics

interface AnalyticsTracker {
    fun track(event: AnalyticsEvent)

    fun startPage(page: AnalyticsPage)

    fun endPage(page: AnalyticsPage)

    fun signIn(userId: String, provider: String? = null)

    fun signOff()
}
