/*
 * Drives the account management screen: onEvent takes UI events and answers by updating
 * AccountManagementUiState or by sending one-shot effects for navigation and toasts. Load and
 * Retry both run load, which warms the device model catalog in its own coroutine. It then fills
 * the phone number and binding flags from the cached profile, then from the remote profile, and
 * finally counts login devices. The bind handlers read flags that only a finished load has filled
 * in.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.device.DeviceModelCatalog
import com.brivirio.billiard.core.data.repository.AuthRepository
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.UserProfile
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.mine.R
import kotlinx.coroutines.launch

/**
 * 账户管理。
 * - 进入页面：拿手机号 + 微信/苹果绑定状态，以及登录设备数。
 * - 微信/苹果绑定打开时只展示提示，不做跳转。
 */
class AccountManagementViewModel(
    private val dataRepository: DataRepository,
    private val authRepository: AuthRepository,
    private val deviceModelCatalog: DeviceModelCatalog
) :
    MviViewModel<AccountManagementUiState, AccountManagementUiEvent, AccountManagementUiEffect>(
        AccountManagementUiState()
    ) {

    override fun onEvent(event: AccountManagementUiEvent) {
        when (event) {
            AccountManagementUiEvent.Load,
            AccountManagementUiEvent.Retry -> load()
            AccountManagementUiEvent.OpenChangePhone -> viewModelScope.launch { sendEffect(
                AccountManagementUiEffect.NavigateChangePhone
            ) }
            AccountManagementUiEvent.OpenLoginDevices -> viewModelScope.launch { sendEffect(
                AccountManagementUiEffect.NavigateLoginDevices
            ) }
            is AccountManagementUiEvent.UpdateDeviceCount -> {
                // Negative counts are dropped and the previous deviceCount stays; zero is
                // accepted.
                if (event.count >= 0) setState { copy(deviceCount = event.count) }
            }
            AccountManagementUiEvent.OpenAccountDeletion -> viewModelScope.launch { sendEffect(
                AccountManagementUiEffect.NavigateAccountDeletion
            ) }
            AccountManagementUiEvent.OpenWechatBind -> viewModelScope.launch {
                // The flag is read when the coroutine runs, so before any profile has been applied
                // it holds the initial state's value.
                val bound = state.value.wechatBound
                sendEffect(
                    AccountManagementUiEffect.ShowToast(
                        if (bound) R.string.mine_account_already_bound else R.string.mine_account_bind_wechat_pending
                    )
                )
            }
            AccountManagementUiEvent.OpenAppleBind -> viewModelScope.launch {
                // Same rule as the WeChat branch: the toast choice depends on the flag current at
                // run time, not at event time.
                val bound = state.value.appleBound
                sendEffect(
                    AccountManagementUiEffect.ShowToast(
                        if (bound) R.string.mine_account_already_bound else R.string.mine_account_bind_apple_android
                    )
                )
            }
        }
    }

    private fun load() {
        // 预热设备型号映射；放在单独协程里，不阻塞在线查询。
        viewModelScope.launch { runCatching { deviceModelCatalog.ensureLoaded() } }

        viewModelScope.launch {
            setState { copy(loading = true, error = null) }

            // 先用本地缓存即时回填，再刷新；刷新失败且没有缓存时才显示错误。
            val cachedProfile = dataRepository.getCachedUserProfile()
            cachedProfile?.let(::applyProfile)
            // A Success holding null keeps the cached fields. A Failure while a cache exists falls
            // through to the device query with loading still true.
            when (val result = dataRepository.loadUserProfile()) {
                is AppResult.Success -> result.value?.let(::applyProfile)
                is AppResult.Failure -> if (cachedProfile == null) {
                    setState { copy(loading = false, error = result.error) }
                    // Returning here skips the device query, so deviceCount keeps its previous
                    // value and the error stays visible.
                    return@launch
                }
            }

            // A device query failure is silent: loading ends with no error and the old count kept.
            // A success listing three devices sets deviceCount to 3.
            when (val devices = authRepository.listLoginDevices()) {
                is AppResult.Success -> setState { copy(loading = false, error = null, deviceCount = devices.value.size) }
                is AppResult.Failure -> setState { copy(loading = false, error = null) }
            }
        }
    }

    /**
     * Copies only mobile, trimmed of surrounding whitespace, and the two binding flags. Loading,
     * error and deviceCount are left unchanged.
     */
    private fun applyProfile(profile: UserProfile) {
        setState {
            copy(
                mobile = profile.mobile.trim(),
                wechatBound = profile.wechatBound,
                appleBound = profile.appleBound
            )
        }
    }

    companion object {
        fun factory(
            dataRepository: DataRepository,
            authRepository: AuthRepository,
            deviceModelCatalog: DeviceModelCatalog
        ): ViewModelProvider.Factory =
            InitializerViewModelFactoryBuilder().apply {
                // Every instance this factory creates receives the same three repository objects
                // passed to factory.
                addInitializer(AccountManagementViewModel::class) { AccountManagementViewModel(dataRepository, authRepository, deviceModelCatalog) }
            }.build()
    }
}
