/*
 * Shows each one-off player effect as a short toast, choosing how the text reaches AppToast by
 * effect type.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import android.widget.Toast
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEffect
import kotlinx.coroutines.flow.FlowCollector

// 收集一次性播放器 UI effect。
internal class VideoPlayerEffectCollector(
    private val context: Context,
) : FlowCollector<VideoPlayerUiEffect> {
    override suspend fun emit(value: VideoPlayerUiEffect) {
        // ShowToast hands its resource id straight to AppToast, ShowToastRes resolves the id with
        // getString first, and ShowToastMessage passes ready text.
        when (value) {
            is VideoPlayerUiEffect.ShowToast ->
                AppToast.makeText(context, value.messageResId, Toast.LENGTH_SHORT).show()

            is VideoPlayerUiEffect.ShowToastRes ->
                AppToast.makeText(
                    context,
                    context.getString(value.messageResId),
                    Toast.LENGTH_SHORT,
                ).show()

            is VideoPlayerUiEffect.ShowToastMessage ->
                AppToast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
        }
    }
}
