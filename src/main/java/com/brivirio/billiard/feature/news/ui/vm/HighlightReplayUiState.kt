/*
 * Holds immutable highlight replay state; the defaults describe an empty, idle screen with no
 * error, not yet loaded.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiState

data class HighlightReplayUiState(
    val items: List<HighlightReplayUiItem> = emptyList(),
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val hasLoaded: Boolean = false,
) : UiState
