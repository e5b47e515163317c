/*
 * Contract for analytics tracking: page start and end, page enter and exit with source and target,
 * custom events with properties, app foreground and background transitions, and the current page
 * id.
 */
package com.brivirio.billiard.core.analytics

interface UmengTrackDelegate {
    fun onPageStart(pageName: String): Boolean
    fun onPageEnd(pageName: String)
    fun track(
        eventId: String,
        properties: Map<String, Any?>,
    )

    fun pageEntered(
        pageId: String,
        sourcePage: String?,
        targetId: String?,
    )

    fun pageExited(pageId: String)
    fun appForeground()
    fun appBackground()
    fun currentPageId(): String?
}
