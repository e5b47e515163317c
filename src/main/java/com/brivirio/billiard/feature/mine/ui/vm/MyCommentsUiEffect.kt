/*
 * One-shot outputs of the comments screen: a navigation request, or a toast whose text comes from
 * a string resource id.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface MyCommentsUiEffect : UiEffect {
    data class Navigate(
        val navigation: MyCommentsNavigation,
    ) : MyCommentsUiEffect

    data class ShowToast(
        val messageResId: Int,
    ) : MyCommentsUiEffect
}
