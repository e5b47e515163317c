/*
 * Holds the admission screen state; a true loading flag makes the view model ignore further Enter
 * events.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiState

data class PlayerProfileAdmissionUiState(
    /** true 表示正在等待资料裁决完成。 */
    val loading: Boolean = false,
) : UiState
