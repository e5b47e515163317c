/*
 * Declares the one-shot effects the settings screen reacts to: a toast given by string resource,
 * navigation to three sub-screens or back, and opening the market.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface SettingsUiEffect : UiEffect {

    data class ShowToast(
        val messageResId: Int,
    ) : SettingsUiEffect

    data object NavigateToAccountManagement : SettingsUiEffect

    data object NavigateToMatchSettings : SettingsUiEffect

    data object NavigateToPushSettings : SettingsUiEffect

    data object OpenMarket : SettingsUiEffect

    data object NavigateBack : SettingsUiEffect
}
