/*
 * One analytics event: an event name plus a property map that is empty by default.
 */
package com.brivirio.billiard.core.analytics

data class AnalyticsEvent(
    val name: AnalyticsEventName,
    val properties: Map<String, Any> = emptyMap(),
)
