/*
 * Decides whether the search bar is shown by listening to nested scroll. Upward user drags add up
 * until they pass slopPx and hide it, and downward drag left over after the child has scrolled
 * adds up until it passes slopPx and reveals it. Because visible is Compose state, readers
 * recompose when it flips. The connection never consumes any scroll, and a fling or hide() clears
 * both running totals.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

internal class DataSearchRevealState(private val slopPx: Float) {
    var visible by mutableStateOf(false)
        private set

    /**
     * hideAccum only sums negative y and revealAccum only sums positive y; each resets when the
     * drag source or direction breaks the run.
     */
    private var hideAccum = 0f
    private var revealAccum = 0f

    /** 判定为用户输入或拖动产生的滚动事件。 */
    private fun isUserDrag(source: NestedScrollSource): Boolean {
        return source == NestedScrollSource.UserInput ||
                source == NestedScrollSource.Drag
    }

    val nestedScrollConnection: NestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(
            available: Offset,
            source: NestedScrollSource,
        ): Offset {
            if (!isUserDrag(source) || available.y >= 0) {
                // 非用户拖动或向下拖动 → 重置隐藏累积值
                hideAccum = 0f
                return Offset.Zero
            }
            // 内容向上移动 → 累计负 Y
            hideAccum += available.y
            // Example: with slopPx 48, drags of -20, -20 and -10 give -50, which hides the bar and
            // resets both totals.
            if (hideAccum <= -slopPx) {
                visible = false
                hideAccum = 0f
                revealAccum = 0f
            }
            return Offset.Zero
        }

        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource,
        ): Offset {
            // Only scroll the child left unconsumed counts here, so a reveal happens once the
            // child can scroll no further and the user keeps pulling down.
            if (!isUserDrag(source) || available.y <= 0) {
                revealAccum = 0f
                return Offset.Zero
            }
            revealAccum += available.y
            if (revealAccum >= slopPx) {
                visible = true
                revealAccum = 0f
                hideAccum = 0f
            }
            return Offset.Zero
        }

        /** fling 开始时重置累积值。 */
        override suspend fun onPreFling(available: Velocity): Velocity {
            hideAccum = 0f
            revealAccum = 0f
            return Velocity.Zero
        }
    }

    fun hide() {
        visible = false
        hideAccum = 0f
        revealAccum = 0f
    }
}
