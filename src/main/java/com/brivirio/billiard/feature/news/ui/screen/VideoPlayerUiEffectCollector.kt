/*
 * Shows each view-model UI effect as a short toast through AppToast, choosing how to get the text
 * by effect type.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import android.widget.Toast
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEffect
import kotlinx.coroutines.flow.FlowCollector

private class VideoPlayerUiEffectCollector(
    private val context: Context
) : FlowCollector<VideoPlayerUiEffect> {
    override suspend fun emit(effect: VideoPlayerUiEffect) {
        when (effect) {
            is VideoPlayerUiEffect.ShowToast -> {
                AppToast.makeText(context, effect.messageResId, Toast.LENGTH_SHORT).show()
            }
            is VideoPlayerUiEffect.ShowToastRes -> {
                // ShowToastRes resolves its string resource here before building the toast.
                AppToast.makeText(context, context.getString(effect.messageResId), Toast.LENGTH_SHORT).show()
            }
            is VideoPlayerUiEffect.ShowToastMessage -> {
                // ShowToastMessage already carries text and is shown as given.
                AppToast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
