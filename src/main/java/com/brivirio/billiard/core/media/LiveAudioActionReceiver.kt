package com.brivirio.billiard.core.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Receives the live-audio notification's play/pause/stop actions. */
class LiveAudioActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        LiveAudioBackground.handleSystemAction(intent.action, context)
    }
}
