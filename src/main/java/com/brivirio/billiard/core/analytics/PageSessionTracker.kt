/*
 * Keeps one active page at a time: it sends a page_view when the page opens and a page_stay with
 * the whole seconds spent when it closes, all under one lock. A page_view waits until analytics is
 * initialized; onInitialized then restarts the timer and sends the waiting view.
 */
package com.brivirio.billiard.core.analytics

import android.os.SystemClock

internal class PageSessionTracker(
    private val isInitialized: () -> Boolean,
    private val track: (eventId: String, properties: Map<String, Any>) -> Unit,
    private val elapsedRealtime: () -> Long = { SystemClock.elapsedRealtime() }
) {
    private data class ActivePage(
        val pageId: String,
        val sourcePage: String?,
        val targetId: String?,
        val enteredAt: Long,
        val viewReported: Boolean
    )

    private val lock = Any()
    private var lastPageId: String? = null
    private var activePage: ActivePage? = null

    fun enter(pageId: String, sourcePage: String?, targetId: String?) {
        // Pages outside UmengPages.ALL are ignored, so they neither close the current page nor
        // become lastPageId.
        if (pageId !in UmengPages.ALL) return
        synchronized(lock) {
            // Entering the page that is already active does nothing, so its timer and targetId
            // stay as they were.
            if (activePage?.pageId == pageId) return
            closeActivePageLocked()
            // A null or blank source falls back to the last closed page, then to "home".
            activePage = ActivePage(
                pageId = pageId,
                sourcePage = sourcePage?.takeIf { it.isNotBlank() } ?: lastPageId ?: "home",
                targetId = targetId,
                enteredAt = elapsedRealtime(),
                viewReported = false
            )
            reportActivePageViewLocked()
        }
    }

    fun exit(pageId: String) {
        synchronized(lock) {
            if (activePage?.pageId == pageId) closeActivePageLocked()
        }
    }

    fun onInitialized() {
        synchronized(lock) {
            if (activePage == null) return
            // The timer restarts here, so time spent before initialization is not counted as stay
            // time.
            activePage = activePage?.copy(enteredAt = elapsedRealtime(), viewReported = false)
            reportActivePageViewLocked()
        }
    }

    fun currentPageId(): String? = synchronized(lock) { activePage?.pageId }

    private fun reportActivePageViewLocked() {
        val active = activePage ?: return
        if (!isInitialized() || active.viewReported) return
        val source = active.sourcePage?.takeIf { it.isNotBlank() } ?: "home"
        track(
            "page_view",
            properties("page_name" to active.pageId, "source_page" to source)
        )
        activePage = active.copy(viewReported = true)
    }

    private fun closeActivePageLocked() {
        val active = activePage ?: return
        // A page whose view was never sent gets no stay event. For example, entering at 5000 ms
        // and closing at 12500 ms gives 7 seconds by integer division.
        if (active.viewReported) {
            track(
                "page_stay",
                properties(
                    "page_name" to active.pageId,
                    "page_duration_sec" to (elapsedRealtime() - active.enteredAt) / 1000L,
                    "target_id" to active.targetId
                )
            )
        }
        // This is set even when no stay event is sent, because it becomes the next page's default
        // source.
        lastPageId = active.pageId
        activePage = null
    }

    // Pairs with a null value, such as a missing target_id, are dropped so the map holds no nulls.
    private fun properties(vararg values: Pair<String, Any?>): Map<String, Any> =
        values.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
}
