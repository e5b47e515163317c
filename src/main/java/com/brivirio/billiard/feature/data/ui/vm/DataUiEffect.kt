/*
 * One-off screen actions: open search, open a player profile by id, or show a toast from a string
 * resource.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface DataUiEffect : UiEffect {
    data object OpenSearch : DataUiEffect
    data class OpenPlayerProfile(val playerId: String) : DataUiEffect
    data class ShowToast(val messageResId: Int) : DataUiEffect
}
