/*
 * Holds the collapse offset in Compose state and applies clamped deltas to it, either through
 * consume or through a nested-scroll connection that takes scroll before the child does.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

class MatchDetailCollapseState {
    /**
     * Backed by snapshot state, so composables reading offsetPx recompose when it changes.
     */
    private val offsetPxState = mutableFloatStateOf(0f)

    /** 当前收起量(px≤0) */
    var offsetPx: Float
        get() = offsetPxState.floatValue
        set(value) {
            offsetPxState.floatValue = value
        }

    /** 最大可收起量(px) */
    var maxCollapsePx : Float = 0f

    /**消费拖拽量,返回本次实际消费*/
    fun consume(dy: Float):Float{
        val (newVal, consumed) = consumeMatchDetailCollapse(offsetPx, maxCollapsePx, dy)
        // Skips the write when nothing moved.
        if (consumed == 0f) return consumed
        offsetPx = newVal
        return consumed
    }

    fun nestedScrollConnection(): NestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            val consumed = consume(available.y)
            // A zero result leaves the whole delta to the child, and x is never claimed.
            if (consumed == 0f) return Offset.Zero
            return Offset(0f, consumed)
        }
    }

}
