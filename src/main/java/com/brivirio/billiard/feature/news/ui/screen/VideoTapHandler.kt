/*
 * Handles taps on a video. A double tap always plays the heart animation at the touch point and
 * likes the item only if it is not already liked. A single tap closes the comment panel if it is
 * open, or else toggles pause.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.brivirio.billiard.feature.news.ui.vm.NewsUiItem

private class VideoTapHandler(
    private val videoItem: NewsUiItem?,
    private val onLikeClick: () -> Unit,
    private val heartPosition: MutableState<Offset>,
    private val heartTrigger: MutableIntState,
    private val isCommentPanelVisible: Boolean,
    private val onCommentPanelClose: () -> Unit,
    private val isPaused: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onDoubleTap = { offset ->
                heartPosition.value = offset
                heartTrigger.intValue++
                val alreadyLiked = videoItem?.isLiked == true
                if (!alreadyLiked) onLikeClick()
            },
            onTap = {
                if (isCommentPanelVisible)
                    onCommentPanelClose()
                else isPaused.value = !isPaused.value
            }
        )
    }
}
