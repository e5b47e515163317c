/*
 * Holds one immutable snapshot of the web screen: address, title, load progress, back
 * availability, URL support and any load error.
 */
package com.brivirio.billiard.core.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiState

data class WebBrowserUiState(
    val url: String = "",
    val title: String = "",
    val progress: Int = 0,
    val isLoading: Boolean = false,
    val canGoBack: Boolean = false,
    val isUrlValid: Boolean = false,
    val loadError: AppError? = null,
) : UiState
