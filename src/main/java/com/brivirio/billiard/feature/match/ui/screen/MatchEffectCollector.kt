/*
 * Turns each MatchUiEffect from a collected flow into a one-off UI action: navigation callbacks,
 * toasts, a vibration, a notification permission request, or raising a Compose dialog flag. Dialog
 * visibility lives in MutableState owned by the caller, and this class only ever sets those flags
 * to true, so hiding the dialogs is left to the screen.
 */
package com.brivirio.billiard.feature.match.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.permission.NotificationPermissionRequester
import com.brivirio.billiard.core.ui.permission.NotificationPermissionResult
import com.brivirio.billiard.core.ui.util.VibrationUtils
import com.brivirio.billiard.feature.match.ui.vm.MatchUiEffect
import kotlinx.coroutines.flow.FlowCollector

/**
 * 集中处理比赛页的 UI Effect：跳转、通知权限、提示弹窗、振动与吐司。
 */
internal class MatchEffectCollector(
    private val onOpenMatchDetail: (String, Boolean, Boolean) -> Unit,
    private val onOpenPlayerProfile: (String) -> Unit,
    private val notificationPermissionRequester: NotificationPermissionRequester,
    private val context: Context,
    private val showNotificationSettingsDialog: MutableState<Boolean>,
    private val showSubscribeHintDialog: MutableState<Boolean>
) : FlowCollector<MatchUiEffect> {

    override suspend fun emit(value: MatchUiEffect) {
        when (value) {
            is MatchUiEffect.OpenMatchDetail -> {
                onOpenMatchDetail(value.matchId, value.autoPlayLive, value.autoPlayReplay)
            }
            is MatchUiEffect.OpenPlayerProfile -> {
                onOpenPlayerProfile(value.playerId)
            }
            is MatchUiEffect.ShowToast -> {
                // The override text wins; the string resource is looked up only when
                // messageOverride is null.
                val message = value.messageOverride ?: context.getString(value.messageResId)
                AppToast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
            MatchUiEffect.RequestNotificationPermission -> {
                // The outcome is handled inside the callback rather than returned to emit: Granted
                // needs no action, Denied shows a short toast, and RequiresSettings asks the
                // screen to show the settings dialog.
                notificationPermissionRequester.request { result ->
                    when (result) {
                        NotificationPermissionResult.Granted -> Unit
                        NotificationPermissionResult.Denied -> {
                            val denied = context.getString(R.string.common_notification_permission_denied)
                            AppToast.makeText(context, denied, Toast.LENGTH_SHORT).show()
                        }
                        NotificationPermissionResult.RequiresSettings -> {
                            // The owner of this state must reset it to false, or the dialog stays
                            // shown.
                            showNotificationSettingsDialog.value = true
                        }
                    }
                }
            }
            MatchUiEffect.ShowSubscribeHintDialog -> {
                showSubscribeHintDialog.value = true
            }
            MatchUiEffect.VibrateReservationSuccess -> {
                VibrationUtils.vibrateReservationToggleSuccess(context)
            }
        }
    }
}
