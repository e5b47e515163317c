/*
 * One-shot effects for browsing history: opening news or video detail, or showing a toast.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface BrowsingHistoryUiEffect : UiEffect {
    data class NavigateNewsDetail(
        val newsId: String,
        val refreshCollectedOnReturn: Boolean,
    ) : BrowsingHistoryUiEffect

    data class NavigateVideoDetail(
        val newsId: String,
        val refreshCollectedOnReturn: Boolean,
    ) : BrowsingHistoryUiEffect

    /**
     * ShowToast takes a string resource id; ShowToastMessage carries literal text.
     */
    data class ShowToast(val messageResId: Int) : BrowsingHistoryUiEffect

    data class ShowToastMessage(val message: String) : BrowsingHistoryUiEffect
}
