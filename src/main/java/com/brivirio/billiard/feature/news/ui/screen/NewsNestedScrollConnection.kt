/*
 * Nested scroll connection that, after children scroll, returns the whole leftover offset (x
 * included) as consumed when a drag leaves a negative y; otherwise it consumes nothing.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

private class NewsNestedScrollConnection : NestedScrollConnection {
    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        val deltaY = available.y
        if (source == NestedScrollSource.Drag && deltaY < 0f) return available
        return Offset.Zero
    }
}
