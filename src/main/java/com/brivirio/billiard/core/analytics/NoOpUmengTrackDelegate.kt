/*
 * Implements the tracking delegate with no effect: all event and page calls are ignored, there is
 * never a current page, and page starts return false.
 */
package com.brivirio.billiard.core.analytics

internal object NoOpUmengTrackDelegate : UmengTrackDelegate {
    override fun appForeground() = Unit

    override fun appBackground() = Unit

    override fun pageEntered(pageId: String, sourcePage: String?, targetId: String?) = Unit

    override fun pageExited(pageId: String) = Unit

    override fun currentPageId(): String? = null

    override fun track(eventId: String, properties: Map<String, Any?>) = Unit

    override fun onPageStart(pageName: String): Boolean = false

    override fun onPageEnd(pageName: String) = Unit
}
