/*
 * Turns storage backend status updates into dialog state. The view model collects
 * AppStorageService.backendStatus from init for as long as viewModelScope lives. It shows the
 * dialog when a SharedPreferences status carries a failure whose id differs from the stored one.
 * Dismiss only hides the dialog and keeps the failure, so its id can still be compared.
 */
package com.brivirio.billiard.ui.vm

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.data.storage.AppStorageService
import com.brivirio.billiard.core.data.storage.LocalStorageBackendStatus
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 将 [AppStorageService.backendStatus] 标为 SharedPreferences 的事件消费为调试弹窗状态。
 * 正常路径上不产生任何 UI 态变化。
 */
@HiltViewModel
class StorageFallbackDebugViewModel @Inject constructor() : ViewModel() {
    private val mutableState = MutableStateFlow(StorageFallbackDebugUiState())
    val state: StateFlow<StorageFallbackDebugUiState> = mutableState.asStateFlow()

    init {
        viewModelScope.launch {
            // Statuses other than SharedPreferences are ignored and leave the state unchanged.
            AppStorageService.backendStatus.collect { status ->
                if (status is LocalStorageBackendStatus.SharedPreferences) {
                    // 同一 failureId 重复上报时保留已有 failure，避免用户关闭后被反复弹出。
                    val currentFailure = mutableState.value.failure
                    // Example: failure id A is shown and then dismissed, so another report of A
                    // changes nothing, while a report of id B replaces the state and makes the
                    // dialog visible again.
                    if (currentFailure == null || currentFailure.id != status.failure.id) {
                        mutableState.value = StorageFallbackDebugUiState(
                            visible = true,
                            failure = status.failure,
                        )
                    }
                }
            }
        }
    }

    fun onEvent(event: StorageFallbackDebugUiEvent) {
        when (event) {
            // copy keeps the failure, so the id check in the collector still suppresses repeats of
            // it.
            StorageFallbackDebugUiEvent.Dismiss ->
                mutableState.value = mutableState.value.copy(visible = false)
        }
    }
}
