/*
 * Handles taps on a gallery image: a double tap toggles between 1x and 2x zoom, and a single tap
 * may request dismissal. It reads the current scale through galleryScale and passes the scale,
 * offset and size states to updateGalleryScale, sharing these holders with the zoom handler so
 * both gestures act on one scale.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class GalleryImageTapHandler(
    private val scaleState: androidx.compose.runtime.MutableFloatState,
    private val onScaleChange: (Float) -> Unit,
    private val offsetState: androidx.compose.runtime.MutableState<Offset>,
    private val containerSizeState: androidx.compose.runtime.MutableState<Size>,
    private val contentSizeState: androidx.compose.runtime.MutableState<Size>,
    private val onDismissRequest: () -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onDoubleTap = {
                if (galleryScale(scaleState) > 1.01f) {
                    // Any scale above 1.01 counts as zoomed in, so for example 1.5 resets to 1.
                    updateGalleryScale(onScaleChange, scaleState, offsetState, containerSizeState, contentSizeState, 1f)
                } else {
                    // At 1.01 or below, including exactly 1, a double tap zooms to 2.
                    updateGalleryScale(onScaleChange, scaleState, offsetState, containerSizeState, contentSizeState, 2f)
                }
            },
            onTap = {
                if (canDismissGalleryByTap(galleryScale(scaleState))) {
                    // Whether a tap dismisses rests only on canDismissGalleryByTap for the current
                    // scale.
                    onDismissRequest()
                }
            }
        )
    }
}
