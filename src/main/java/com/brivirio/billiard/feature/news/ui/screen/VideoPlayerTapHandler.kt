/*
 * Handles player taps: a double tap places a heart animation at the tap point and may like the
 * item, while a single tap closes the comment panel or toggles pause and reveals the progress bar.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

private class VideoPlayerTapHandler(
    private val videoItem: NewsUiItem?,
    private val onLikeClick: () -> Unit,
    private val heartPosition: MutableState<Offset>,
    private val heartTrigger: MutableIntState,
    private val isCommentPanelVisible: Boolean,
    private val onCommentPanelClose: () -> Unit,
    private val isProgressBarVisible: MutableState<Boolean>,
    private val isPaused: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onDoubleTap = { offset ->
                heartPosition.value = offset
                heartTrigger.intValue += 1
                if (videoItem == null || !videoItem.isLiked) {
                    // Likes only when the item is not yet liked or is null, so a double tap never
                    // unlikes, though the heart still shows.
                    onLikeClick()
                }
            },
            onTap = { _ ->
                if (isCommentPanelVisible) {
                    onCommentPanelClose()
                } else {
                    isProgressBarVisible.value = true
                    // Each tap flips pause, so a second tap resumes playback.
                    isPaused.value = !isPaused.value
                }
            }
        )
    }
}
