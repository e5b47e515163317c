/*
 * Drives pinch zoom and panning of a gallery image within one pointer gesture. For each pointer
 * event it derives zoom, pan and centroid size, decides whether this is a pinch or a one-finger
 * pan of a zoomed image, then updates scale through updateGalleryScale and offset through
 * applyGalleryOffset. It shares its state holders with the tap handler and consumes moved pointers
 * only after taking over, so plain taps stay unconsumed for other pointer input handlers.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged
import kotlin.math.abs
import kotlin.ranges.coerceIn

private class GalleryImageZoomHandler(
    private val scaleState: androidx.compose.runtime.MutableFloatState,
    private val onScaleChange: (Float) -> Unit,
    private val offsetState: androidx.compose.runtime.MutableState<Offset>,
    private val containerSizeState: androidx.compose.runtime.MutableState<Size>,
    private val contentSizeState: androidx.compose.runtime.MutableState<Size>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // requireUnconsumed = false lets the gesture start even when another handler already
            // consumed the down event.
            awaitFirstDown(requireUnconsumed = false)

            // Once a zoom or pan has started, the rest of the gesture keeps being handled here.
            var multiTouch = false
            // Loops until every pointer is lifted, so one pass covers the whole pinch or pan.
            do {
                val event = awaitPointerEvent()
                val activePointers = event.changes.count { it.pressed }
                val zoom = event.calculateZoom()
                val pan = event.calculatePan()
                val centroidSize = event.calculateCentroidSize()
                // Two or more pressed pointers count as a pinch if zoom moved more than 1% from 1
                // or the pointers are spread apart; zoom 1.005 with centroid size 0 is ignored.
                val isMultiTouchGesture = activePointers >= 2 && (abs(zoom - 1f) > 0.01f || centroidSize > 0f)
                // One finger pans only when already zoomed beyond 1.01 and the event moved; at
                // scale 1 a single drag is left alone.
                val isSinglePanGesture = activePointers == 1 && galleryScale(scaleState) > 1.01f && pan != Offset.Zero

                if (isMultiTouchGesture || isSinglePanGesture || multiTouch) {
                    multiTouch = true
                    // Zoom is multiplicative and clamped to 1..4: at 3x a 1.5 pinch gives 4.5,
                    // clamped to 4; a one-pointer event reports zoom 1, so scale holds.
                    val nextScale = (galleryScale(scaleState) * zoom).coerceIn(1f, 4f)
                    updateGalleryScale(onScaleChange, scaleState, offsetState, containerSizeState, contentSizeState, nextScale)
                    // At 1.01 or below the pan is dropped instead of being added to the offset.
                    if (nextScale > 1.01f) {
                        applyGalleryOffset(
                            scaleState,
                            containerSizeState,
                            contentSizeState,
                            offsetState,
                            galleryOffset(offsetState) + pan,
                            nextScale
                        )
                    }
                    // Only moved pointers are consumed, so pointers that have not moved stay
                    // unconsumed.
                    event.changes.forEach { change ->
                        if (change.positionChanged()) {
                            change.consume()
                        }
                    }
                }
            } while (event.changes.any { it.pressed })
        }
    }
}
