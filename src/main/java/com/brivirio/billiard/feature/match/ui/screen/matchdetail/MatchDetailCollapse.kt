/*
 * Turns vertical drags into a collapse offset clamped to [-maxCollapsePx, 0] and lays out a header
 * that clips its content. Drags on the header go into MatchDetailCollapseState.consume, while
 * CollapseDragHost catches drags but moves nothing itself.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/** 单帧滚动联动：返回新偏移与本帧实际消费量（供 nested / scrollable 共用）。 */
fun consumeMatchDetailCollapse(
    offsetPx: Float,
    maxCollapsePx: Float,
    dy: Float
): Pair<Float, Float> {
    // With no room to collapse or no movement, the offset stays put and zero is reported, so
    // callers pass the whole delta on.
    if (maxCollapsePx <= 0f || dy == 0f) {
        return offsetPx to 0f
    }
    // Consumed is the clamped change, e.g. offset -20, max 100: dy -50 gives (-70, -50), dy -100
    // gives (-100, -80), dy 30 gives (0, 20).
    val newVal = (offsetPx + dy).coerceIn(-maxCollapsePx, 0f)
    return newVal to (newVal - offsetPx)
}

/**
 * 收起式头部：上移实现收起,底部裁剪.
 */

@Composable
fun CollapsingMatchHeader(
    visibleHeight: Dp,
    collapseState: MatchDetailCollapseState,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Keyed on collapseState, so the lambda is rebuilt only for a new state instance.
    val scrollState = rememberScrollableState(consumeScrollDelta = remember(collapseState) {
        { delta: Float -> collapseState.consume(delta) }
    })

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(visibleHeight.coerceAtLeast(0.dp))
            .clipToBounds()
            .scrollable(
                state = scrollState,
                orientation = Orientation.Vertical
            ),
        contentAlignment = Alignment.TopStart
    ){
        // Bottom-aligned and unbounded, the content keeps its full height, and whatever exceeds
        // visibleHeight sticks out past the top edge and is clipped.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .wrapContentHeight(
                    align = Alignment.Bottom,
                    unbounded = true
                )

        ) {
            content()
        }
    }
}

/**
 * 内容区包一层纵向 scrollable，消费量恒为 0。
 */
@Composable
fun CollapseDragHost(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
){
    // Drags here move nothing directly, but scrollable still offers them to ancestors through
    // nested scroll first.
    val dragDownState = rememberScrollableState(
        consumeScrollDelta = remember { {delta: Float -> 0f } }
    )
    Box(
        modifier = modifier.scrollable(
            state = dragDownState,
            orientation = Orientation.Vertical),
        contentAlignment = Alignment.TopStart
    ) {
        content()
    }
}
