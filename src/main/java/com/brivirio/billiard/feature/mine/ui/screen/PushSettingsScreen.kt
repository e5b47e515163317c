/*
 * Renders the push settings list from the view model's state and sends each row and dialog action
 * back as a PushSettingsUiEvent, so the screen holds no settings of its own. On first composition
 * a LaunchedEffect loads the settings together with the current system notification flag. It then
 * keeps collecting one-off effects, handing each to handlePushSettingsEffect with a way to open
 * the system notification settings. The system flag gates most rows. The disable confirmation and
 * the do-not-disturb time picker appear purely from state flags.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.PushSettingsUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.PushSettingsViewModel

/**
 * Push switches, do-not-disturb time and restore defaults; the system notification state is read
 * again on every resume, since the user may change it in the system settings.
 */
@Composable
fun PushSettingsScreen(
    onBack: () -> Unit,
    viewModel: PushSettingsViewModel = viewModel(factory = PushSettingsViewModel.factory(RepositoryProvider.mineRepository)),
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // Keyed on the view model, so the load runs once per view model rather than on each
    // recomposition. The load event goes out before collect, which suspends for as long as the
    // effect lives.
    LaunchedEffect(viewModel) {
        viewModel.onEvent(PushSettingsUiEvent.LoadPushSettings(appNotificationsEnabled(context)))
        viewModel.effects.collect { effect ->
            handlePushSettingsEffect(context, viewModel, ::openNotificationSettings, effect)
        }
    }
    // Only sends the freshly read system flag; it does not reload the stored switches.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        viewModel.onEvent(PushSettingsUiEvent.SystemNotificationStatusChanged(appNotificationsEnabled(context)))
    }
    val settings = state.pushSettings
    // A null status counts as off, so until a reading arrives the app switch shows off and the
    // dependent rows are disabled.
    val systemOn = state.systemNotificationsEnabled == true
    Column(Modifier.fillMaxSize().background(BilliardTheme.colors.surface)) {
        BilliardTopBar(title = stringResource(R.string.mine_settings_push), onBack = onBack)
        Column(Modifier.verticalScroll(rememberScrollState())) {
            // Shows on only when both the system and the app setting are on. The row stays enabled
            // even when the system is off and emits a request rather than an update, so what it
            // shows next depends only on the state the view model returns.
            PushSwitchRow(stringResource(R.string.mine_push_app), systemOn && settings.appPushEnabled) {
                viewModel.onEvent(PushSettingsUiEvent.AppNotificationToggleRequested(it))
            }
            // Reply, booking, sound and night mode keep showing their stored value but are
            // disabled while systemOn is false.
            PushSwitchRow(stringResource(R.string.mine_push_reply), settings.replyEnabled, systemOn) {
                viewModel.onEvent(PushSettingsUiEvent.UpdateReplyEnabled(it))
            }
            PushSwitchRow(stringResource(R.string.mine_push_booking), settings.bookingEnabled, systemOn) {
                viewModel.onEvent(PushSettingsUiEvent.UpdateBookingEnabled(it))
            }
            PushSwitchRow(stringResource(R.string.mine_push_sound), settings.soundEnabled, systemOn) {
                viewModel.onEvent(PushSettingsUiEvent.UpdateSoundEnabled(it))
            }
            // No enabled argument is passed, so the in-app switch can still be changed when system
            // notifications are off.
            PushSwitchRow(stringResource(R.string.mine_push_in_app), settings.inAppPushEnabled) {
                viewModel.onEvent(PushSettingsUiEvent.UpdateInAppPushEnabled(it))
            }
            PushSwitchRow(stringResource(R.string.mine_push_night_mode), settings.nightModeEnabled, systemOn) {
                viewModel.onEvent(PushSettingsUiEvent.UpdateNightModeEnabled(it))
            }
            // Tapping only asks the view model to open the picker; the shown value is whatever
            // doNotDisturbTime currently holds.
            PushTextRow(stringResource(R.string.mine_push_night_time), settings.doNotDisturbTime) {
                viewModel.onEvent(PushSettingsUiEvent.OpenTimeDialog)
            }
            // A null value draws just the label, making this an action row rather than a setting.
            PushTextRow(stringResource(R.string.mine_push_restore), null) {
                viewModel.onEvent(PushSettingsUiEvent.RestoreDefaults)
            }
        }
    }
    // Shown for as long as the flag stays set. Confirm and dismiss both go through events, so
    // clearing the flag is left to the view model.
    if (state.showDisableNotificationsDialog) {
        BilliardConfirmDialog(
            title = stringResource(R.string.mine_push_disable_title),
            message = stringResource(R.string.mine_push_disable_message),
            confirmText = stringResource(R.string.common_confirm),
            dismissText = stringResource(R.string.common_cancel),
            onConfirm = { viewModel.onEvent(PushSettingsUiEvent.ConfirmDisableNotifications) },
            onDismiss = { viewModel.onEvent(PushSettingsUiEvent.DismissDisableNotifications) },
        )
    }
    // A tap outside and the cancel button send the same CloseTimeDialog event. An empty
    // availableTimes leaves only the title and the cancel button.
    if (state.showTimeDialog) {
        Dialog(onDismissRequest = { viewModel.onEvent(PushSettingsUiEvent.CloseTimeDialog) }) {
            Column(Modifier.background(BilliardTheme.colors.surface)) {
                Text(
                    text = stringResource(R.string.mine_push_night_time),
                    modifier = Modifier.height(PushSettingsLayout.sheetTitleHeight).padding(16.dp),
                    style = BilliardTheme.typography.subtitle1,
                )
                state.availableTimes.forEach { time ->
                    PushTextRow(time, null, PushSettingsLayout.sheetOptionHeight) {
                        // Picking a time sends only the update event; the dialog stays open unless
                        // the view model also clears showTimeDialog.
                        viewModel.onEvent(PushSettingsUiEvent.UpdateDoNotDisturbTime(time))
                    }
                }
                TextButton(
                    onClick = { viewModel.onEvent(PushSettingsUiEvent.CloseTimeDialog) },
                    modifier = Modifier.fillMaxWidth().height(PushSettingsLayout.sheetCancelHeight),
                ) { Text(stringResource(R.string.common_cancel)) }
            }
        }
    }
}

/**
 * The label takes the remaining width through weight(1f), pushing the switch to the row's end.
 * onChange receives the value the switch asks for, not the current one.
 */
@Composable
private fun PushSwitchRow(label: String, checked: Boolean, enabled: Boolean = true, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().height(PushSettingsLayout.rowHeight).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), style = BilliardTheme.typography.body1, color = BilliardTheme.colors.onSurface)
        Switch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}

/**
 * clickable comes before padding in the modifier chain, so the whole row, side padding included,
 * is tappable. The height defaults to the settings row height; the time dialog passes its own
 * option height.
 */
@Composable
private fun PushTextRow(label: String, value: String?, height: androidx.compose.ui.unit.Dp = PushSettingsLayout.rowHeight, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().height(height).clickable(onClick = onClick).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), style = BilliardTheme.typography.body1, color = BilliardTheme.colors.onSurface)
        if (value != null) Text(value, style = BilliardTheme.typography.body1, color = BilliardPalette.gray999)
    }
}
