/*
 * Holds the time of the first News back press that opened a pending exit; null means no exit is
 * pending.
 */
package com.brivirio.billiard.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiState

data class MainBackUiState(
    val firstHomeBackAtMillis: Long? = null,
) : UiState
