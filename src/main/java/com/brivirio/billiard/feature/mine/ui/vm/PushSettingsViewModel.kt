/*
 * Backs a push-notification settings screen by reconciling the app's stored push preferences with
 * the system notification permission and with the repository's background sync. UI events enter
 * through onEvent. Ordinary toggles go through updateSettings, which enqueues an update. Turning
 * app notifications on or off sends the user to system settings and records a pending Enable or
 * Disable action. The returning SystemNotificationStatusChanged event resolves that action into
 * restoreDefaults or synchronizeAppPushWithSystem. Two collectors started in init mirror
 * repository settings into state and turn sync-phase revisions into toasts, using mutable fields
 * shared with the direct calls to decide which toasts to suppress.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.MineRepository
import com.brivirio.billiard.core.data.repository.PushSettings
import com.brivirio.billiard.core.data.repository.PushSettingsSyncPhase
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.permission.NotificationSettingsOpenResult
import com.brivirio.billiard.feature.mine.R
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

class PushSettingsViewModel(
    private val repository: MineRepository,
) : MviViewModel<PushSettingsUiState, PushSettingsUiEvent, PushSettingsUiEffect>(PushSettingsUiState()) {

    // 同步状态观察所用的修订号与 Toast 抑制标志。
    private var hasObservedInitialSyncState = false
    /**
     * Highest revision whose Synced phase has been handled; only a strictly greater Synced
     * revision can produce a toast.
     */
    private var lastSuccessRevision = 0L
    /**
     * Set when this ViewModel shows its own message for a change, so the collector consumes the
     * next new Synced revision silently; cleared again by any new Failed revision or by a failed
     * enqueue or reset.
     */
    private var suppressNextSyncSuccessToast = false
    /**
     * Set while a reset runs so the collector swallows one new Failed revision, because a failed
     * reset already shows the sync-pending toast itself; cleared on reset success or when a Failed
     * revision consumes it.
     */
    private var suppressResetFailureObserver = false
    /**
     * Starts at -1 so the first Failed revision compared against it, including revision 0, counts
     * as new.
     */
    private var lastFailureRevision = -1L

    // 构造时即开始收集仓库的推送设置与同步状态。
    init {
        // Both collectors use UNDISPATCHED, so each starts collecting inside the constructor and
        // runs until its first suspension.
        observePushSettings()
        observePushSettingsSyncState()
    }

    // 处理 UI 事件的分支分发（when 穷举 sealed 事件）。
    override fun onEvent(event: PushSettingsUiEvent) {
        when (event) {
            // 分支体第一步：调用 loadPushSettings()——开协程，已登录时调 repository.refreshPushSettings()，
            // 根据 AppResult 分支更新 state.loadError。
            is PushSettingsUiEvent.LoadPushSettings -> loadPushSettings(event.systemNotificationsEnabled)
            // 分支体第一步：调用 onAppNotificationToggleRequested()——处理 App 内通知
            // 开关切换：如 enabled 不同于 systemNotificationsEnabled，开启时设 pendingNotificationAction
            // 为 Enable 并开协程发 ShowToast(引导)+OpenNotificationSettings；关闭时显示确认对话框。
            is PushSettingsUiEvent.AppNotificationToggleRequested -> onAppNotificationToggleRequested(event.enabled)
            // 分支体第一步：调用 onSystemNotificationStatusChanged()——系统通知权限状态变化：
            // 更新 state.systemNotificationsEnabled 并清除 pendingNotificationAction（加载中则保留），根据之前的
            // pendingNotificationAction 分支决定恢复默认/同步/发 Toast。
            is PushSettingsUiEvent.SystemNotificationStatusChanged ->
                onSystemNotificationStatusChanged(event.enabled)
            // 分支体第一步：调用 onNotificationSettingsLaunchHandled()——系统设置面板启动结果
            // 处理：NotificationSettings→无操作（系统面板已弹出）；ApplicationDetails→
            // 发 ShowToast(应用详情引导)；Failed→清除 pendingNotificationAction 并发 ShowToast(不可用)。
            is PushSettingsUiEvent.NotificationSettingsLaunchHandled ->
                onNotificationSettingsLaunchHandled(event.result)
            // 分支体第一步：调用 confirmDisableNotifications()——用户确认关闭通知：
            // setState(pendingNotificationAction=Disable，关闭确认对话框) + 发 OpenNotificationSettings effect。
            PushSettingsUiEvent.ConfirmDisableNotifications -> confirmDisableNotifications()
            // 分支体第一步：纯 setState——关闭确认对话框(showDisableNotificationsDialog=false)。
            PushSettingsUiEvent.DismissDisableNotifications ->
                setState { copy(showDisableNotificationsDialog = false) }
            // 分支体第一步：调用 updateSettings(reducer, requiresSystemNotifications=true)，
            // 用 copy(bookingNotificationsEnabled=enabled) 修改推送设置；
            // 必须先开启系统通知否则不应用变更。
            is PushSettingsUiEvent.UpdateBookingEnabled ->
                updateSettings(
                    reducer = { it.copy(bookingEnabled = event.enabled) },
                    requiresSystemNotifications = true,
                )
            // 分支体第一步：调用 updateSettings(reducer, requiresSystemNotifications=true)，
            // 用 copy(replyNotificationsEnabled=enabled) 修改。
            is PushSettingsUiEvent.UpdateReplyEnabled ->
                updateSettings(
                    reducer = { it.copy(replyEnabled = event.enabled) },
                    requiresSystemNotifications = true,
                )
            // 分支体第一步：调用 updateSettings(reducer, requiresSystemNotifications=true)，
            // 用 copy(nightModeEnabled=enabled) 修改。
            is PushSettingsUiEvent.UpdateNightModeEnabled ->
                updateSettings(
                    reducer = { it.copy(nightModeEnabled = event.enabled) },
                    requiresSystemNotifications = true,
                )
            // 分支体第一步：调用 updateSettings(reducer, requiresSystemNotifications=true)，
            // 用 copy(soundEnabled=enabled) 修改。
            is PushSettingsUiEvent.UpdateSoundEnabled ->
                updateSettings(
                    reducer = { it.copy(soundEnabled = event.enabled) },
                    requiresSystemNotifications = true,
                )
            // 分支体第一步：调用 updateSettings(reducer)，不要求系统通知已开启。
            is PushSettingsUiEvent.UpdateInAppPushEnabled ->
                updateSettings({ it.copy(inAppPushEnabled = event.enabled) })
            // 分支体第一步：调用 updateSettings(reducer, onDraftApplied, requiresSystemNotifications=true)——
            // 修改免打扰时间并关闭时间选择对话框。
            is PushSettingsUiEvent.UpdateDoNotDisturbTime ->
                updateSettings(
                    reducer = { it.copy(doNotDisturbTime = event.time) },
                    onDraftApplied = { setState { copy(showTimeDialog = false) } },
                    requiresSystemNotifications = true,
                )
            // 分支体：纯 setState(copy(showTimeDialog=true))——
            // 前置条件闸门：isLoading=false/isRestoringDefaults=false/systemNotificationsEnabled==true
            // /pushSettings.nightModeEnabled=true。闸门不通过则无操作。
            PushSettingsUiEvent.OpenTimeDialog ->
                if (!state.value.isLoading && !state.value.isRestoringDefaults &&
                    state.value.systemNotificationsEnabled == true &&
                    state.value.pushSettings.nightModeEnabled
                ) {
                    // The explicit == true check matters because systemNotificationsEnabled is
                    // nullable; while the status is still unknown (null), the dialog stays closed.
                    setState { copy(showTimeDialog = true) }
                }
            // 分支体：纯 setState(showTimeDialog=false)——关闭时间选择对话框。
            PushSettingsUiEvent.CloseTimeDialog -> setState { copy(showTimeDialog = false) }
            // 分支体：调用 onRestoreDefaultsRequested()——恢复默认：
            // 已开系统通知→直接 restoreDefaults 恢复默认值；
            // 未开→走 onAppNotificationToggleRequested(true) 引导用户开通知再恢复默认。
            PushSettingsUiEvent.RestoreDefaults -> onRestoreDefaultsRequested()
        }
    }

    // private fun loadPushSettings（协程）：
    //  1. setState 设 systemNotificationsEnabled、isLoading=true、loadError=null。
    //  2. 未登录 → setState(isLoading=false) 后直接与系统通知状态对齐。
    //  3. 已登录 → 调用 repository.refreshPushSettings()，when(AppResult)：
    //     - Success → setState(isLoading=false, pushSettings=result.value)；
    //     - Failure → setState(isLoading=false, loadError=result.error)；
    //     两种情况都随后以最新的系统通知状态调用 onSystemNotificationStatusChanged()，
    //     与系统通知权限对齐并处理加载期间保留的 pendingNotificationAction。
    private fun loadPushSettings(systemNotificationsEnabled: Boolean) {
        viewModelScope.launch {
            // Setting isLoading first makes any status change that arrives during the refresh keep
            // the pending action and skip its side effects; the calls after the refresh then
            // replay the status.
            setState { copy(systemNotificationsEnabled = systemNotificationsEnabled, isLoading = true, loadError = null) }
            // When signed out, no refresh happens and onSystemNotificationStatusChanged is not
            // called, so a pending action is neither cleared nor resolved on this path.
            if (!repository.isAuthenticated()) {
                setState { copy(isLoading = false, loadError = null) }
                synchronizeAppPushWithSystem(systemNotificationsEnabled)
                return@launch
            }
            when (val result = repository.refreshPushSettings()) {
                is AppResult.Success -> {
                    setState { copy(isLoading = false, pushSettings = result.value) }
                    // Reads the status from state, which a SystemNotificationStatusChanged event
                    // may have updated during the suspended refresh, and falls back to the
                    // argument only when it is null. Example: the user grants the permission while
                    // loading with Enable pending, and restoreDefaults runs here.
                    onSystemNotificationStatusChanged(state.value.systemNotificationsEnabled ?: systemNotificationsEnabled)
                }
                is AppResult.Failure -> {
                    setState { copy(isLoading = false, loadError = result.error) }
                    onSystemNotificationStatusChanged(state.value.systemNotificationsEnabled ?: systemNotificationsEnabled)
                }
            }
        }
    }

    private fun onAppNotificationToggleRequested(enabled: Boolean) {
        // Rejects a new request while another action is pending, so a second trip to settings
        // cannot overwrite the first outcome.
        if (state.value.isLoading || state.value.isRestoringDefaults || state.value.loadError != null ||
            state.value.pendingNotificationAction != null
        ) {
            return
        }
        // A null status means the permission state is not known yet, and the request is dropped.
        val systemEnabled = state.value.systemNotificationsEnabled ?: return
        if (enabled == systemEnabled) return
        if (enabled) {
            // The pending action is stored before the effects are sent, so the status reported on
            // return is read as the result of this Enable request.
            setState { copy(pendingNotificationAction = PendingNotificationAction.Enable) }
            // Both effects are sent from one coroutine, so the guide toast is always queued before
            // the settings screen is opened.
            viewModelScope.launch {
                sendEffect(PushSettingsUiEffect.ShowToast(R.string.mine_settings_notification_enable_guide))
                sendEffect(PushSettingsUiEffect.OpenNotificationSettings)
            }
            return
        }
        // Disabling only opens a confirmation here; the trip to settings and the Disable pending
        // action happen in confirmDisableNotifications.
        setState { copy(showDisableNotificationsDialog = true) }
    }

    private fun onRestoreDefaultsRequested() {
        if (state.value.systemNotificationsEnabled == true) {
            restoreDefaults(
                systemNotificationsEnabled = true,
                successMessageResId = R.string.mine_settings_notification_reset_success,
            )
            return
        }
        // With the permission off, this reuses the enable flow. After the user grants access,
        // onSystemNotificationStatusChanged calls restoreDefaults with the enabled-defaults
        // message instead of the reset message. With a null status, the request is dropped at the
        // null check.
        onAppNotificationToggleRequested(enabled = true)
    }

    private fun confirmDisableNotifications() {
        // Re-checks the state because it can change while the dialog is open; if any check fails,
        // the dialog just closes without sending the user to settings.
        if (state.value.systemNotificationsEnabled != true ||
            state.value.isRestoringDefaults ||
            state.value.pendingNotificationAction != null
        ) {
            setState { copy(showDisableNotificationsDialog = false) }
            return
        }
        setState {
            copy(
                pendingNotificationAction = PendingNotificationAction.Disable,
                showDisableNotificationsDialog = false,
            )
        }
        viewModelScope.launch { sendEffect(PushSettingsUiEffect.OpenNotificationSettings) }
    }

    private fun onNotificationSettingsLaunchHandled(result: NotificationSettingsOpenResult) {
        when (result) {
            // The settings panel opened, so the pending action stays until the next status change
            // resolves it.
            NotificationSettingsOpenResult.NotificationSettings -> Unit
            NotificationSettingsOpenResult.ApplicationDetails -> viewModelScope.launch {
                sendEffect(
                    PushSettingsUiEffect.ShowToast(
                        R.string.mine_settings_notification_app_details_guide,
                    ),
                )
            }
            // No status change will follow a failed launch, so the pending action is cleared here;
            // otherwise later toggle requests would stay blocked.
            NotificationSettingsOpenResult.Failed -> {
                setState { copy(pendingNotificationAction = null) }
                viewModelScope.launch {
                    sendEffect(
                        PushSettingsUiEffect.ShowToast(
                            R.string.mine_settings_notification_settings_unavailable,
                        ),
                    )
                }
            }
        }
    }

    private fun onSystemNotificationStatusChanged(enabled: Boolean) {
        // Pending action and loading flag are read before setState, because the update below
        // clears the pending action when not loading.
        val pendingAction = state.value.pendingNotificationAction
        val loading = state.value.isLoading
        setState {
            copy(systemNotificationsEnabled = enabled, pendingNotificationAction = if (loading) pendingAction else null)
        }

        if (loading) return

        // Outcomes: Enable plus granted restores defaults; Enable plus denied aligns settings off
        // and shows a not-enabled toast; Disable plus still granted aligns on and shows a
        // still-enabled toast; Disable plus denied aligns off with the disabled message; no
        // pending action only aligns.
        when (pendingAction) {
            PendingNotificationAction.Enable -> {
                if (enabled) {
                    restoreDefaults(
                        systemNotificationsEnabled = true,
                        successMessageResId = R.string.mine_settings_notification_enabled_defaults_restored,
                    )
                } else {
                    synchronizeAppPushWithSystem(systemNotificationsEnabled = false)
                    viewModelScope.launch {
                        sendEffect(PushSettingsUiEffect.ShowToast(R.string.mine_settings_notification_not_enabled))
                    }
                }
            }

            PendingNotificationAction.Disable -> {
                if (enabled) {
                    synchronizeAppPushWithSystem(systemNotificationsEnabled = true)
                    viewModelScope.launch {
                        sendEffect(PushSettingsUiEffect.ShowToast(R.string.mine_settings_notification_still_enabled))
                    }
                } else {
                    synchronizeAppPushWithSystem(
                        systemNotificationsEnabled = false,
                        successMessageResId = R.string.mine_settings_notification_disabled,
                    )
                }
            }

            null -> synchronizeAppPushWithSystem(systemNotificationsEnabled = enabled)
        }
    }

    /**
     * Aligns stored push settings with the given system status using
     * PushSettings.alignWithSystemNotifications. The optional message is shown only when alignment
     * needs no change or the update enqueues successfully.
     */
    private fun synchronizeAppPushWithSystem(
        systemNotificationsEnabled: Boolean,
        @StringRes successMessageResId: Int? = null,
    ) {
        val previousSettings = state.value.pushSettings
        setState { copy(systemNotificationsEnabled = systemNotificationsEnabled) }
        val aligned = previousSettings.alignWithSystemNotifications(systemNotificationsEnabled)
        // When alignment changes nothing, no update is enqueued, but the caller's success message
        // is still shown.
        if (previousSettings == aligned) {
            successMessageResId?.let { messageResId ->
                viewModelScope.launch {
                    sendEffect(PushSettingsUiEffect.ShowToast(messageResId))
                }
            }
            return
        }
        // Applied to state before enqueueing and not rolled back if the enqueue fails; only a
        // failure toast is shown.
        setState { copy(pushSettings = aligned) }
        when (repository.enqueuePushSettingsUpdate(aligned)) {
            is AppResult.Success -> {
                // Suppresses the collector's generic success toast for the next new Synced
                // revision, since this path shows its own message or none.
                suppressNextSyncSuccessToast = true
                successMessageResId?.let { messageResId ->
                    viewModelScope.launch {
                        sendEffect(PushSettingsUiEffect.ShowToast(messageResId))
                    }
                }
            }
            is AppResult.Failure -> {
                suppressNextSyncSuccessToast = false
                viewModelScope.launch {
                    sendEffect(PushSettingsUiEffect.ShowToast(R.string.mine_settings_notification_update_failed))
                }
            }
        }
    }

    /**
     * Unlike synchronizeAppPushWithSystem, state changes here only after the enqueue succeeds. A
     * failure keeps the previous settings and shows a toast. The gate also refuses edits while a
     * load error is present.
     */
    private fun updateSettings(
        reducer: (PushSettings) -> PushSettings,
        onDraftApplied: () -> Unit = {},
        requiresSystemNotifications: Boolean = false,
    ) {
        if (state.value.isLoading || state.value.isRestoringDefaults || state.value.loadError != null ||
            (requiresSystemNotifications && state.value.systemNotificationsEnabled != true)
        ) {
            return
        }
        val previousSettings = state.value.pushSettings
        val nextSettings = reducer(previousSettings)
        // A reducer result equal to the current settings enqueues nothing but still runs
        // onDraftApplied, so picking the same time still closes the time dialog.
        if (nextSettings == previousSettings) {
            onDraftApplied()
            return
        }

        // Runs before the enqueue, so the time dialog closes even when the update fails.
        onDraftApplied()
        when (repository.enqueuePushSettingsUpdate(nextSettings)) {
            is AppResult.Success -> {
                // No suppression flag is set here, so the collector's update-success toast for the
                // next new Synced revision is the confirmation for these edits.
                setState { copy(pushSettings = nextSettings) }
            }
            is AppResult.Failure -> {
                viewModelScope.launch {
                    sendEffect(PushSettingsUiEffect.ShowToast(R.string.mine_settings_notification_update_failed))
                }
            }
        }
    }

    private fun restoreDefaults(
        systemNotificationsEnabled: Boolean,
        @StringRes successMessageResId: Int,
    ) {
        // Requests arriving during a load, an active reset or a load error are dropped silently,
        // including one resolved from a pending Enable action.
        if (state.value.isLoading || state.value.isRestoringDefaults || state.value.loadError != null) return
        viewModelScope.launch {
            // Both flags are set before the suspending reset so that sync states emitted during
            // the reset are already suppressed when the collector sees them.
            suppressNextSyncSuccessToast = true
            suppressResetFailureObserver = true
            setState {
                copy(
                    systemNotificationsEnabled = systemNotificationsEnabled,
                    showTimeDialog = false,
                    isRestoringDefaults = true,
                )
            }
            when (val result = repository.resetPushSettings(systemNotificationsEnabled)) {
                is AppResult.Success -> {
                    // On success only the failure suppression is cleared; the success suppression
                    // stays, so the specific message below replaces the generic update-success
                    // toast.
                    suppressResetFailureObserver = false
                    setState { copy(isRestoringDefaults = false, pushSettings = result.value) }
                    sendEffect(PushSettingsUiEffect.ShowToast(successMessageResId))
                }
                is AppResult.Failure -> {
                    // On failure only the success suppression is cleared; the failure suppression
                    // stays, so the next new Failed revision is silent because this branch already
                    // shows the sync-pending toast.
                    suppressNextSyncSuccessToast = false
                    setState { copy(isRestoringDefaults = false) }
                    sendEffect(PushSettingsUiEffect.ShowToast(R.string.mine_settings_notification_sync_pending))
                }
            }
        }
    }

    private fun observePushSettings() {
        // Every emission overwrites pushSettings in state, replacing values set locally by the
        // other methods.
        viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) {
            repository.pushSettings.collect { pushSettings ->
                setState { copy(pushSettings = pushSettings) }
            }
        }
    }

    // 收集同步状态并按修订号决定是否发 Toast：
    // 未登录或首次收到的状态只记录修订号，不发 Toast；
    // 之后新的 Failed/Synced 修订号分别发同步待处理/更新成功 Toast，
    // 除非被 suppressResetFailureObserver/suppressNextSyncSuccessToast 标志抑制（标志用后即清除）。
    private fun observePushSettingsSyncState() {
        viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) {
            // The lambda parameter named state shadows the ViewModel's state property inside this
            // block, so state here is the sync state, not the UI state.
            repository.pushSettingsSyncState.collect { state ->
                val isAuthenticated = repository.isAuthenticated()
                // While signed out, revisions are only recorded, and hasObservedInitialSyncState
                // stays false, so after sign-in the first state is again taken as a baseline.
                if (!isAuthenticated) {
                    lastSuccessRevision = state.revision
                    if (state.phase == PushSettingsSyncPhase.Failed) {
                        lastFailureRevision = state.revision
                    }
                    return@collect
                }
                if (!hasObservedInitialSyncState) {
                    hasObservedInitialSyncState = true
                    lastSuccessRevision = state.revision
                    if (state.phase == PushSettingsSyncPhase.Failed) {
                        lastFailureRevision = state.revision
                    }
                    return@collect
                }
                when (state.phase) {
                    // Intermediate phases never produce toasts or change the recorded revisions.
                    PushSettingsSyncPhase.Pending,
                    PushSettingsSyncPhase.Syncing -> Unit
                    PushSettingsSyncPhase.Failed -> {
                        // Failed uses inequality, whereas Synced uses greater-than. Example: with
                        // lastFailureRevision 3, a Failed state at revision 3 does nothing, and
                        // one at revision 4 toasts unless a reset suppressed it.
                        if (state.revision != lastFailureRevision) {
                            lastFailureRevision = state.revision
                            // A new failure cancels any pending success suppression, so the next
                            // successful sync shows the generic success toast.
                            suppressNextSyncSuccessToast = false
                            if (suppressResetFailureObserver) {
                                suppressResetFailureObserver = false
                            } else {
                                sendEffect(
                                    PushSettingsUiEffect.ShowToast(R.string.mine_settings_notification_sync_pending),
                                )
                            }
                        }
                    }
                    PushSettingsSyncPhase.Synced -> {
                        // Example: with lastSuccessRevision 5, Synced at 5 is ignored; Synced at 6
                        // records 6 and, if suppressNextSyncSuccessToast was set, clears it
                        // without a toast.
                        if (state.revision > lastSuccessRevision) {
                            lastSuccessRevision = state.revision
                            if (suppressNextSyncSuccessToast) {
                                suppressNextSyncSuccessToast = false
                            } else {
                                sendEffect(PushSettingsUiEffect.ShowToast(R.string.mine_settings_notification_update_success))
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Builds the ViewModel with the given repository through the lifecycle viewModelFactory
         * DSL, so callers pass only the repository.
         */
        fun factory(repository: MineRepository): ViewModelProvider.Factory =
            viewModelFactory {
                initializer { PushSettingsViewModel(repository) }
            }
    }
}
