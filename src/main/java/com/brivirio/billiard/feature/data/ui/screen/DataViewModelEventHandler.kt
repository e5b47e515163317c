/*
 * Exposes DataViewModel as a (DataUiEvent) -> Unit function; each call forwards the event
 * unchanged to onEvent.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.DataUiEvent
import com.brivirio.billiard.feature.data.ui.vm.DataViewModel

/**
 * DataViewModel 事件入口适配器。
 */
internal class DataViewModelEventHandler(
    private val viewModel: DataViewModel,
) : (DataUiEvent) -> Unit {
    override fun invoke(event: DataUiEvent) {
        viewModel.onEvent(event)
    }
}
