/*
 * Drives the agreement policy screen by routing events from onEvent: tab selections update state
 * through setState, and back presses become a NavigateBack effect. The factory passes the starting
 * tab into the constructor, which seeds both selectedTab and visitedTabs.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.mine.api.AgreementPolicyTab
import kotlinx.coroutines.launch

class AgreementPolicyViewModel(
    initialTab: AgreementPolicyTab,
) : MviViewModel<AgreementPolicyUiState, AgreementPolicyUiEvent, AgreementPolicyUiEffect>(
    initialState = AgreementPolicyUiState(selectedTab = initialTab),
) {
    override fun onEvent(event: AgreementPolicyUiEvent) {
        when (event) {
            is AgreementPolicyUiEvent.SelectTab -> selectTab(event.tab)
            // sendEffect runs inside a viewModelScope coroutine, so it is cancelled if the view
            // model is cleared first.
            AgreementPolicyUiEvent.BackClicked -> viewModelScope.launch {
                sendEffect(AgreementPolicyUiEffect.NavigateBack)
            }
        }
    }

    private fun selectTab(tab: AgreementPolicyTab) {
        setState {
            copy(
                selectedTab = tab,
                visitedTabs = visitedTabs + tab,
            )
        }
    }

    companion object {
        fun factory(initialTab: AgreementPolicyTab): ViewModelProvider.Factory =
            viewModelFactory {
                initializer { AgreementPolicyViewModel(initialTab = initialTab) }
            }
    }
}
