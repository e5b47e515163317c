/*
 * One-off effects the video player screen sends to the UI, which are toasts given either as
 * literal text or as string resource ids.
 */
package com.brivirio.billiard.feature.news.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface VideoPlayerUiEffect : UiEffect {
    data class ShowToastMessage(val message: String) : VideoPlayerUiEffect

    data class ShowToastRes(@StringRes val messageResId: Int) : VideoPlayerUiEffect

    data class ShowToast(@StringRes val messageResId: Int) : VideoPlayerUiEffect
}
