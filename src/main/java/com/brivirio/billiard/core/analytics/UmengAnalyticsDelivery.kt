/*
 * Defines the analytics backend: events, page start and end, and user sign-in, properties and
 * sign-off.
 */
package com.brivirio.billiard.core.analytics

interface UmengAnalyticsDelivery {
    fun track(eventId: String, properties: Map<String, Any>)

    fun onPageStart(pageName: String)

    fun onPageEnd(pageName: String)

    fun signIn(userId: String, provider: String?)

    fun setUserProperty(key: String, value: Any)

    fun signOff()
}
