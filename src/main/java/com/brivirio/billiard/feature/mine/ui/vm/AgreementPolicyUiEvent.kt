/*
 * User actions the agreement policy screen sends to its view model: choosing a tab or pressing
 * back.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent
import com.brivirio.billiard.feature.mine.api.AgreementPolicyTab

sealed interface AgreementPolicyUiEvent : UiEvent {
    data class SelectTab(
        val tab: AgreementPolicyTab,
    ) : AgreementPolicyUiEvent

    data object BackClicked : AgreementPolicyUiEvent
}
