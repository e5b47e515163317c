package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

// Pins the filter bar once its header reaches the top; unpins when it leaves view or drifts past the limit.
internal class FilterBarPinCollector(
    private val filterBarPinDriftMaxPx: Int,
    private val isFilterBarPinned: MutableState<Boolean>,
) : FlowCollector<Int?> {
    override suspend fun emit(offset: Int?) {
        when {
            offset == null -> isFilterBarPinned.value = false
            offset <= 0 -> isFilterBarPinned.value = true
            // Offsets from 1 to filterBarPinDriftMaxPx leave the state as it is, so small drifts
            // don't toggle the pin.
            offset > filterBarPinDriftMaxPx -> isFilterBarPinned.value = false
        }
    }
}
