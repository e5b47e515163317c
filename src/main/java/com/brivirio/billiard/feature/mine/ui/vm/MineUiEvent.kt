/*
 * A closed set of six user or visibility actions that the mine screen sends to its view model,
 * each a stateless singleton.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface MineUiEvent : UiEvent {
    data object OnVisible : MineUiEvent
    data object OnLoginClick : MineUiEvent
    data object OnEditProfile : MineUiEvent
    data object OnLogout : MineUiEvent
    data object OnRefresh : MineUiEvent
    data object OnAgreementPolicyClick : MineUiEvent
}
