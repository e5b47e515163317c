/*
 * Inputs of the admission flow: entering with a player id, and dismissing.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

/** 球员资料准入流程的 UI 输入事件。*/
sealed interface PlayerProfileAdmissionUiEvent : UiEvent {
    data class Enter(val playerId: String) : PlayerProfileAdmissionUiEvent
    data object Dismiss : PlayerProfileAdmissionUiEvent
}
