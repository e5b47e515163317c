/*
 * Defers binding a video view to its player until the view is attached to a window.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.view.View

import androidx.compose.runtime.MutableIntState

import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView

private class VideoViewAttachListener(
    private val videoView: TXCloudVideoView,
    private val player: TXVodPlayer,
    private val mediaRenderMode: Int,
    private val boundVideoView: androidx.compose.runtime.MutableState<TXCloudVideoView?>,
    private val surfacebindEpoch: MutableIntState
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        // Removes itself first, so binding runs on the first attach only and later attach cycles
        // do nothing.
        view.removeOnAttachStateChangeListener(this)
        bindAttached(videoView, player, mediaRenderMode, boundVideoView, surfacebindEpoch)
    }
    override fun onViewDetachedFromWindow(view: View) {}
}
