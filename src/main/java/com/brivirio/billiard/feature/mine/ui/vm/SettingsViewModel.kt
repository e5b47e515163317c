/*
 * Runs the settings screen: onEvent turns each SettingsUiEvent into a direct setState change, a
 * one-off effect sent from a viewModelScope coroutine, or a call to one of the private actions.
 * All handlers read and update the same state.value inherited from MviViewModel. The
 * isClearingCache and logoutLoading flags stop a second clear or logout from starting while one is
 * running. loadSettings reads the font size and login status from MineRepository straight away and
 * then fetches the cache size in the background. clearCache and logout update state around their
 * repository calls and end by emitting toast and navigation effects.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.analytics.AnalyticsErrors
import com.brivirio.billiard.core.analytics.AnalyticsEventName
import com.brivirio.billiard.core.analytics.AnalyticsEvents
import com.brivirio.billiard.core.analytics.AnalyticsProvider
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.auth.AuthSessionEvents
import com.brivirio.billiard.core.data.repository.MineRepository
import com.brivirio.billiard.core.domain.model.AppFontSize
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.mine.R
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * 设置页面 ViewModel。
 *
 * 管理字号调整、缓存清理、账号与推送设置入口以及退出登录等设置项。
 */
class SettingsViewModel(
    private val repository: MineRepository,
) : MviViewModel<SettingsUiState, SettingsUiEvent, SettingsUiEffect>(SettingsUiState()) {

    override fun onEvent(event: SettingsUiEvent) {
        when (event) {
            SettingsUiEvent.LoadSettings -> loadSettings()
            SettingsUiEvent.OpenFontSizeDialog -> {
                setState { copy(showFontSizeDialog = true) }
            }
            SettingsUiEvent.CloseFontSizeDialog -> {
                setState { copy(showFontSizeDialog = false) }
            }
            is SettingsUiEvent.ChangeFontSize -> changeFontSize(event.fontSize)
            SettingsUiEvent.OpenClearCacheDialog -> {
                // While a clear is running the dialog does not reopen, so a second confirmation
                // cannot be started from it.
                if (!state.value.isClearingCache) {
                    setState { copy(showClearCacheDialog = true) }
                }
            }
            SettingsUiEvent.CloseClearCacheDialog -> {
                setState { copy(showClearCacheDialog = false) }
            }
            SettingsUiEvent.ConfirmClearCache -> clearCache()
            SettingsUiEvent.OpenAccountManagement -> {
                viewModelScope.launch {
                    sendEffect(SettingsUiEffect.NavigateToAccountManagement)
                }
            }
            SettingsUiEvent.OpenMatchSettings -> {
                viewModelScope.launch {
                    sendEffect(SettingsUiEffect.NavigateToMatchSettings)
                }
            }
            SettingsUiEvent.OpenPushSettings -> {
                viewModelScope.launch {
                    sendEffect(SettingsUiEffect.NavigateToPushSettings)
                }
            }
            SettingsUiEvent.RateUs -> {
                viewModelScope.launch {
                    sendEffect(SettingsUiEffect.OpenMarket)
                }
            }
            SettingsUiEvent.OpenLogoutDialog -> {
                // The confirm dialog only opens for a signed-in user with no logout already
                // running.
                if (state.value.isAuthenticated && !state.value.logoutLoading) {
                    setState { copy(showLogoutConfirmDialog = true) }
                }
            }
            SettingsUiEvent.CloseLogoutDialog -> {
                // While logout runs the dialog cannot be dismissed, because logout() keeps it
                // visible as a loading indicator until the request finishes.
                if (!state.value.logoutLoading) {
                    setState { copy(showLogoutConfirmDialog = false) }
                }
            }
            SettingsUiEvent.ConfirmLogout -> logout()
        }
    }

    /**
     * Font size and login status are applied in a single state update. If the user is no longer
     * signed in, any open logout dialog is forced closed. isCacheSizeLoading is set before the
     * asynchronous size fetch begins.
     */
    private fun loadSettings() {
        val currentFontSize = repository.fontSize
        val isAuthenticated = repository.isAuthenticated()
        setState {
            copy(
                currentFontSize = currentFontSize,
                showLogoutConfirmDialog = if (isAuthenticated) showLogoutConfirmDialog else false,
                isCacheSizeLoading = true,
                isAuthenticated = isAuthenticated,
            )
        }
        viewModelScope.launch {
            try {
                val size = repository.getCacheSize()
                setState { copy(cacheSize = size, isCacheSizeLoading = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                setState { copy(isCacheSizeLoading = false) }
            }
        }
    }

    private fun changeFontSize(fontSize: AppFontSize) {
        // The choice is saved to the repository first, then copied into state, and the dialog
        // closes in that same update.
        repository.fontSize = fontSize
        setState { copy(currentFontSize = fontSize, showFontSizeDialog = false) }
    }

    private fun clearCache() {
        // Repeated confirm events are ignored until the running clear finishes.
        if (state.value.isClearingCache) return
        viewModelScope.launch {
            setState { copy(showClearCacheDialog = false, isClearingCache = true) }
            when (repository.clearCache()) {
                is AppResult.Success -> {
                    // The size is read again only after a successful clear. If that read fails for
                    // any reason other than cancellation, remaining is null.
                    val remaining = try {
                        repository.getCacheSize()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        null
                    }
                    // For example, if getCacheSize throws, remaining is null and the cache size
                    // shown before the clear stays on screen while the success toast still
                    // appears.
                    setState { copy(cacheSize = remaining ?: cacheSize, isClearingCache = false) }
                    sendEffect(
                        SettingsUiEffect.ShowToast(R.string.mine_settings_clear_cache_success)
                    )
                }
                is AppResult.Failure -> {
                    setState { copy(isClearingCache = false) }
                    sendEffect(
                        SettingsUiEffect.ShowToast(R.string.mine_settings_clear_cache_failed)
                    )
                }
            }
        }
    }

    private fun logout() {
        // Logout only starts for a signed-in user with no logout already in progress.
        if (!state.value.isAuthenticated || state.value.logoutLoading) return
        viewModelScope.launch {
            // The dialog stays shown with logoutLoading set, which also blocks CloseLogoutDialog
            // and OpenLogoutDialog.
            setState { copy(showLogoutConfirmDialog = true, logoutLoading = true) }
            val result = repository.logout()
            // A failed server logout is tracked as "partial_success" together with the error's
            // category. A successful one sends a null category.
            AnalyticsProvider.tracker.track(
                AnalyticsEvents.result(
                    AnalyticsEventName.ACCOUNT_ACTION_RESULT,
                    "mine_settings",
                    "logout",
                    when (result) {
                        is AppResult.Success -> "success"
                        is AppResult.Failure -> "partial_success"
                    },
                    "error_category" to (result as? AppResult.Failure)?.error?.let(AnalyticsErrors::category),
                )
            )
            // The local session is cleared even when the server-side logout fails.
            AuthSessionEvents.notifyLogoutSuccess()
            // The user is marked signed out and both dialog flags are cleared whatever the result
            // was.
            setState { copy(showLogoutConfirmDialog = false, logoutLoading = false, isAuthenticated = false) }
            val toastMessageRes = when (result) {
                is AppResult.Success -> R.string.mine_settings_logout_success
                is AppResult.Failure -> R.string.mine_settings_logout_sync_failed
            }
            // The toast is sent before NavigateBack, and its text tells the user whether the
            // server logout also succeeded.
            sendEffect(SettingsUiEffect.ShowToast(toastMessageRes))
            sendEffect(SettingsUiEffect.NavigateBack)
        }
    }

    companion object {
        /**
         * Builds a ViewModelProvider.Factory so the ViewModel can be created with the given
         * repository.
         */
        fun factory(repository: MineRepository): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                SettingsViewModel(repository = repository)
            }
        }
    }
}
