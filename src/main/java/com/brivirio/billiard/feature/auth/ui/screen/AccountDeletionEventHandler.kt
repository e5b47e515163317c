/*
 * Adapts the view model into a plain (AccountDeletionUiEvent) -> Unit function, so composables
 * take an event callback and every event reaches onEvent unchanged.
 */
package com.brivirio.billiard.feature.auth.ui.screen

import com.brivirio.billiard.feature.auth.ui.vm.AccountDeletionUiEvent
import com.brivirio.billiard.feature.auth.ui.vm.AccountDeletionViewModel

/**
 * 将 UI 事件转发给 ViewModel 的 [AccountDeletionViewModel.onEvent]。
 */
internal class AccountDeletionEventHandler(
    private val viewModel: AccountDeletionViewModel
) : (AccountDeletionUiEvent) -> Unit {

    override fun invoke(event: AccountDeletionUiEvent) {
        viewModel.onEvent(event)
    }
}
