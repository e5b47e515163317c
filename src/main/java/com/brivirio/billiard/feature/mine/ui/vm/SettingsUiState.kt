/*
 * Immutable settings screen state: chosen font size, a preformatted cache size text, three dialog
 * visibility flags, three progress flags and an authenticated flag.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.domain.model.AppFontSize
import com.brivirio.billiard.core.ui.mvi.UiState

/**
 * The defaults describe a signed-out user with no dialog open and nothing loading.
 */
data class SettingsUiState(
    val currentFontSize: AppFontSize = AppFontSize.MEDIUM,
    val cacheSize: String = "0.00 MB",
    val showFontSizeDialog: Boolean = false,
    val showClearCacheDialog: Boolean = false,
    val showLogoutConfirmDialog: Boolean = false,
    val isCacheSizeLoading: Boolean = false,
    val isClearingCache: Boolean = false,
    val logoutLoading: Boolean = false,
    val isAuthenticated: Boolean = false
) : UiState
