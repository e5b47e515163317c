
/*
 * Exposes an analytics tracker to composables and reports a page's start and end around
 * AnalyticsPageEffect's time in composition.
 */
package com.brivirio.billiard.core.ui.analytics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.staticCompositionLocalOf
import com.brivirio.billiard.core.analytics.AnalyticsPage
import com.brivirio.billiard.core.analytics.AnalyticsTracker
import com.brivirio.billiard.core.analytics.NoOpAnalyticsTracker

/**
 * Falls back to NoOpAnalyticsTracker when no provider supplies a tracker.
 */
val LocalAnalyticsTracker = staticCompositionLocalOf<AnalyticsTracker> {
    NoOpAnalyticsTracker
}

@Composable
fun AnalyticsPageEffect(pageName: String?) {
    val tracker = LocalAnalyticsTracker.current
    val page = pageName?.let { AnalyticsPage(it) }
    // On a key change the old page ends before the new one starts, and a null page starts nothing.
    DisposableEffect(page) {
        page?.let(tracker::startPage)
        onDispose {
            page?.let(tracker::endPage)
        }
    }
}
