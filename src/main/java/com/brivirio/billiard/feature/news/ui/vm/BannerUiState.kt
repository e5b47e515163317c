/*
 * Immutable banner list state that implements UiState.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiState

/**
 * Defaults describe an empty list that is not loading, has no error and has not loaded yet.
 */
data class BannerUiState(
    val items: List<BannerUiItem> = emptyList(),
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val hasLoaded: Boolean = false
) : UiState
