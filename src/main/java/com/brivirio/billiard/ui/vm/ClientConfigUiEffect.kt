/*
 * Effects the client config flow signals: a toast by string resource ID, or opening the app
 * market.
 */
package com.brivirio.billiard.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface ClientConfigUiEffect : UiEffect {
    data class ShowToast(val messageResId: Int) : ClientConfigUiEffect
    data object OpenAppMarket : ClientConfigUiEffect
}
