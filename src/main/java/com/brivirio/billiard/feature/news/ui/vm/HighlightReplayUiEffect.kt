/*
 * Lists the one-off effects the highlight replay screen can emit: a toast by message resource id,
 * back navigation, or opening a match detail.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface HighlightReplayUiEffect : UiEffect {
    data class ShowToast(val messageResId: Int) : HighlightReplayUiEffect
    data object NavigateBack : HighlightReplayUiEffect
    data class OpenMatchDetail(val matchId: String) : HighlightReplayUiEffect
}
