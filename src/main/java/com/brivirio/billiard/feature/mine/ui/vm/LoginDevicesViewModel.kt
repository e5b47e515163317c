/*
 * Backs the screen that lists the account's login sessions and lets the user sign one out. Events
 * enter through onEvent, which either loads the list from AuthRepository or moves a logout through
 * a request, confirm or dismiss cycle held in pendingLogoutSessionId and logoutLoading. Each
 * loaded device is turned into a display model with its catalog name and a relative time. One-off
 * outcomes such as toasts, closing the screen and going back are sent as effects rather than
 * stored in state.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.auth.AuthSessionEvents
import com.brivirio.billiard.core.data.device.DeviceModelCatalog
import com.brivirio.billiard.core.data.repository.AuthRepository
import com.brivirio.billiard.core.data.repository.LoginDevice
import com.brivirio.billiard.core.ui.format.relativeTime
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.mine.R
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class LoginDevicesViewModel(
    private val authRepository: AuthRepository,
    private val deviceModelCatalog: DeviceModelCatalog,
) : MviViewModel<LoginDevicesUiState, LoginDevicesUiEvent, LoginDevicesUiEffect>(
    initialState = LoginDevicesUiState(),
) {

    /**
     * Load and Retry share one path and differ only in whether a shown error is cleared at the
     * start.
     */
    override fun onEvent(event: LoginDevicesUiEvent) {
        when (event) {
            LoginDevicesUiEvent.Load,
            LoginDevicesUiEvent.Retry,
            -> load(isRetry = event is LoginDevicesUiEvent.Retry)
            is LoginDevicesUiEvent.RequestLogout ->
                if (!state.value.logoutLoading) {
                    setState { copy(pendingLogoutSessionId = event.sessionId) }
                }
            LoginDevicesUiEvent.DismissLogoutDialog ->
                if (!state.value.logoutLoading) {
                    setState { copy(pendingLogoutSessionId = null) }
                }
            LoginDevicesUiEvent.ConfirmLogout -> confirmLogout()
            LoginDevicesUiEvent.Back -> navigateBack()
        }
    }

    private fun navigateBack() {
        val current = state.value
        // No count is reported while the list has never been shown.
        val deviceCount = when {
            // A refresh over an existing list still reports its size, for example 3 when three
            // devices are shown and a reload is running.
            current.loading && current.devices.isEmpty() -> null
            current.error != null && current.devices.isEmpty() -> null
            else -> current.devices.size
        }
        viewModelScope.launch {
            sendEffect(LoginDevicesUiEffect.NavigateBack(deviceCount))
        }
    }

    private fun load(isRetry: Boolean) {
        viewModelScope.launch {
            // Both flags are chosen from the list already shown: the full-screen spinner appears
            // only when nothing is listed, otherwise a refresh indicator is used.
            setState {
                copy(
                    loading = devices.isEmpty(),
                    refreshing = devices.isNotEmpty(),
                    error = if (isRetry) null else error,
                )
            }

            when (val result = authRepository.listLoginDevices()) {
                is AppResult.Success -> {
                    val devices = resolveDevices(result.value)
                    setState {
                        copy(
                            loading = false,
                            refreshing = false,
                            devices = devices,
                            error = null,
                        )
                    }
                }

                is AppResult.Failure -> {
                    // Inside copy, devices is the list already in state, so a failed refresh over,
                    // say, two shown devices keeps them and sets no error; only an empty screen
                    // shows the failure.
                    setState {
                        copy(
                            loading = false,
                            refreshing = false,
                            error = if (devices.isEmpty()) result.error else null,
                        )
                    }
                }
            }
        }
    }

    /**
     * Resolves every device concurrently. awaitAll returns results in input order, and if one
     * resolution throws, the others are cancelled and the exception leaves this call.
     */
    private suspend fun resolveDevices(devices: List<LoginDevice>): List<LoginDeviceUiModel> =
        coroutineScope {
            devices.map { device ->
                async {
                    LoginDeviceUiModel(
                        sessionId = device.sessionId,
                        displayName = deviceModelCatalog.resolveDisplayName(device.deviceName),
                        lastActiveTime = relativeTime(device.lastRefreshTime.ifBlank { device.loginTime }),
                        currentDevice = device.currentDevice,
                    )
                }
            }.awaitAll()
        }

    private fun confirmLogout() {
        // Does nothing unless a session was picked and no logout is already running.
        val sessionId = state.value.pendingLogoutSessionId ?: return
        if (state.value.logoutLoading) return

        // Worked out from the list before the request starts, because it decides between ending
        // this app's own session and removing another one.
        val isCurrentDevice = state.value.devices.any {
            it.sessionId == sessionId && it.currentDevice
        }

        viewModelScope.launch {
            setState { copy(logoutLoading = true) }
            val result = if (isCurrentDevice) {
                authRepository.logout()
            } else {
                authRepository.removeLoginDevice(sessionId)
            }
            when (result) {
                is AppResult.Success -> {
                    if (isCurrentDevice) {
                        // Signing out the current device ends this app's session, so listeners are
                        // told and the screen is closed rather than reloaded.
                        AuthSessionEvents.notifyLogoutSuccess()
                        setState { copy(pendingLogoutSessionId = null, logoutLoading = false) }
                        sendEffect(LoginDevicesUiEffect.FinishAfterCurrentDeviceLogout)
                    } else {
                        setState { copy(pendingLogoutSessionId = null, logoutLoading = false) }
                        sendEffect(
                            LoginDevicesUiEffect.ShowToast(
                                R.string.mine_account_device_logout_success,
                            ),
                        )
                        // Reloads so the removed session leaves the list; the remaining devices
                        // stay visible while it refreshes.
                        load(isRetry = false)
                    }
                }

                is AppResult.Failure -> {
                    // pendingLogoutSessionId is left set, so the same session can be confirmed
                    // again after the failure toast.
                    setState { copy(logoutLoading = false) }
                    sendEffect(LoginDevicesUiEffect.ShowToast(R.string.mine_account_device_logout_failed))
                }
            }
        }
    }

    companion object {
        /**
         * Supplies both dependencies to a ViewModelProvider factory, which builds a new instance
         * each time the provider needs one.
         */
        fun factory(
            authRepository: AuthRepository,
            deviceModelCatalog: DeviceModelCatalog,
        ): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                LoginDevicesViewModel(authRepository, deviceModelCatalog)
            }
        }
    }
}
