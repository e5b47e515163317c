/*
 * Starts live playback only after the video view's first layout. That pass flags the view ready,
 * starts the stream at the given URL and re-applies the blur to the now-sized view.
 */
package com.brivirio.billiard.core.media

import android.view.View
import com.tencent.live2.V2TXLivePlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import java.util.concurrent.atomic.AtomicBoolean

internal class TxLivePlayerLayoutListener(
    private val playerViewReady: AtomicBoolean,
    private val player: V2TXLivePlayer,
    private val url: String?,
    private val blurApplier: ProgressiveRightBlur,
    private val videoView: TXCloudVideoView
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Unregistering first makes this one-shot, so later layouts never restart the stream.
        v.removeOnLayoutChangeListener(this)
        playerViewReady.set(true)
        player.startLivePlay(url)
        blurApplier.reapply(videoView)
    }
}
