/*
 * One-shot effects for the login devices screen: show a toast, go back, or finish.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface LoginDevicesUiEffect : UiEffect {
    data class ShowToast(
        val messageResId: Int,
    ) : LoginDevicesUiEffect

    /**
     * The device count may be null.
     */
    data class NavigateBack(val deviceCount: Int?) : LoginDevicesUiEffect

    data object FinishAfterCurrentDeviceLogout : LoginDevicesUiEffect
}
