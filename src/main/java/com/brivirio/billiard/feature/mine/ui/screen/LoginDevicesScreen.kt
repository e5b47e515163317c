/*
 * Shows the account's login sessions as a list of cards and lets the user log out other sessions
 * after a confirmation dialog. The screen only renders the state flow of LoginDevicesViewModel and
 * sends every user action back to it as a LoginDevicesUiEvent. One-off LoginDevicesUiEffect values
 * drive toasts and leaving the screen. LoginDeviceCard draws one session, and the private preview
 * functions build sample LoginDeviceUiModel values for the current-device and other-device
 * variants of the card.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.format.RelativeTime
import com.brivirio.billiard.core.ui.format.relativeTimeText
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.LoginDeviceUiModel
import com.brivirio.billiard.feature.mine.ui.vm.LoginDevicesUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.LoginDevicesUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.LoginDevicesViewModel

/**
 * onBack gets the device count carried by a NavigateBack effect, or null when it is reached
 * through the default onFinishAfterLogout. The default view model factory calls requireNotNull on
 * RepositoryProvider.authRepository, so it throws IllegalArgumentException if that repository is
 * still null and no view model is passed in.
 */
@Composable
fun LoginDevicesScreen(
    onBack: (Int?) -> Unit,
    onFinishAfterLogout: () -> Unit = { onBack(null) },
    viewModel: LoginDevicesViewModel = viewModel(
        factory = LoginDevicesViewModel.factory(
            authRepository = requireNotNull(RepositoryProvider.authRepository),
            deviceModelCatalog = RepositoryProvider.deviceModelCatalog
        )
    ),
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current

    // System back goes to the view model, like the top bar arrow, rather than straight to onBack.
    // The view model then answers with a NavigateBack effect that carries the device count.
    BackHandler(onBack = { viewModel.onEvent(LoginDevicesUiEvent.Back) })

    // Keyed on Unit, so Load is sent once each time the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.onEvent(LoginDevicesUiEvent.Load)
    }

    // Collects one-off effects in a coroutine that lives as long as the screen stays in
    // composition. This collection is kept apart from Load so that a long-running collect cannot
    // block the initial request.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is LoginDevicesUiEffect.ShowToast ->
                    AppToast.makeText(context, effect.messageResId, Toast.LENGTH_SHORT).show()

                // With the default argument, this ends up as onBack(null), so no device count is
                // reported after the current session logs out.
                LoginDevicesUiEffect.FinishAfterCurrentDeviceLogout -> onFinishAfterLogout()
                is LoginDevicesUiEffect.NavigateBack -> onBack(effect.deviceCount)
            }
        }
    }

    // Zero contentWindowInsets stops the Scaffold from adding system-bar padding. The Box below
    // applies navigationBarsPadding itself.
    Scaffold(
        topBar = {
            BilliardTopBar(
                title = stringResource(R.string.mine_account_login_devices),
                onBack = { viewModel.onEvent(LoginDevicesUiEvent.Back) },
                dividerColor = BilliardTheme.colors.divider
            )
        },
        containerColor = BilliardTheme.colors.commentMenuBackground,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .navigationBarsPadding()
                .testTag("login_devices_screen"),
        ) {
            // Full-screen loading and error views appear only while there is no device to show.
            // Once the list is non-empty, a reload or an error keeps the cards on screen. For
            // example, loading = true with 3 devices still takes the else branch.
            when {
                state.loading && state.devices.isEmpty() -> {
                    BilliardLoadingContent(modifier = Modifier.fillMaxSize())
                }

                state.error != null && state.devices.isEmpty() -> {
                    BilliardErrorContent(
                        state.error,
                        onRetry = { viewModel.onEvent(LoginDevicesUiEvent.Retry) },
                        modifier = Modifier.fillMaxSize(),
                    )
                }

                else -> {
                    // Also reached with an empty list, no loading and no error. In that case only
                    // the leading spacer is drawn.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
                    ) {
                        item {
                            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
                        }
                        // Keys each row by sessionId so a card keeps its identity when another
                        // session is removed. LazyColumn throws on duplicate keys, so session ids
                        // in the list must be unique.
                        items(state.devices, key = { it.sessionId }) { device ->
                            LoginDeviceCard(
                                device = device,
                                onLogoutClick = {
                                    viewModel.onEvent(LoginDevicesUiEvent.RequestLogout(device.sessionId))
                                }
                            )
                            // Added after every card, the last one included, so it also serves as
                            // the list's bottom margin.
                            Spacer(modifier = Modifier.height(16.dp))
                        }
                    }
                }
            }
        }
    }

    // The dialog appears whenever a session id is pending and is drawn on top of the Scaffold. It
    // closes only when the view model clears pendingLogoutSessionId after ConfirmLogout or
    // DismissLogoutDialog.
    state.pendingLogoutSessionId?.let { pendingSessionId ->
        val isCurrentDevice = state.devices.any {
            // Both conditions must hold on the same entry. If the pending id is no longer in the
            // list, the result is false and the dialog uses the other-device title.
            it.sessionId == pendingSessionId && it.currentDevice
        }
        BilliardConfirmDialog(
            title = stringResource(
                if (isCurrentDevice) {
                    R.string.mine_account_device_logout_current_confirm
                } else {
                    R.string.mine_account_device_logout_other_confirm
                }
            ),
            message = "",
            confirmText = stringResource(R.string.mine_account_device_logout),
            dismissText = stringResource(R.string.common_cancel),
            onConfirm = { viewModel.onEvent(LoginDevicesUiEvent.ConfirmLogout) },
            onDismiss = { viewModel.onEvent(LoginDevicesUiEvent.DismissLogoutDialog) },
            confirmLoading = state.logoutLoading,
            destructive = true,
            modifier = Modifier.testTag("login_device_logout_dialog"),
        )
    }
}

/**
 * Draws one session as a rounded row. The left column holds the name, an optional current-device
 * badge and the last-active line, and the right side holds the logout button for other sessions.
 * The row's test tag embeds sessionId so tests can find a specific card.
 */
@Composable
private fun LoginDeviceCard(
    device: LoginDeviceUiModel,
    onLogoutClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusLarge))
            .background(BilliardTheme.colors.surface)
            .padding(
                horizontal = BilliardTheme.dimens.spacingLarge,
                vertical = BilliardTheme.dimens.spacingMedium
            )
            .testTag("login_device_item_${device.sessionId}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the width the logout button leaves free, with a
        // small end gap before the button.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = BilliardTheme.dimens.spacingSmall)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f, fill = false) lets a long name shrink and end in an ellipsis so the
                // badge stays visible. It does not stretch a short name, so the badge sits right
                // after it.
                Text(
                    text = device.displayName,
                    style = asSingleLine(BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold)),
                    color = BilliardTheme.colors.monthTextColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false)
                )
                // The badge shows only on the session that is marked as the current device.
                if (device.currentDevice) {
                    Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
                    Text(
                        text = stringResource(R.string.mine_account_current_device),
                        style = asSingleLine(BilliardTheme.typography.labelExtraSmall),
                        color = BilliardPalette.color12B978,
                        modifier = Modifier
                            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusSmall))
                            .background(BilliardPalette.colorE9F9F2)
                            .padding(
                                horizontal = BilliardTheme.dimens.spacingSmall,
                                vertical = BilliardTheme.dimens.spacingExtraSmall
                            )
                    )
                }
            }
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
            // relativeTimeText turns the RelativeTime value into text, which fills the placeholder
            // of mine_account_last_active. For example, MinutesAgo(1) is formatted and inserted
            // into that string.
            Text(
                text = stringResource(
                    R.string.mine_account_last_active,
                    relativeTimeText(device.lastActiveTime)
                ),
                style = asSingleLine(BilliardTheme.typography.caption),
                color = BilliardPalette.gray999,
            )
        }
        // The current session never gets a logout button, so RequestLogout from this card always
        // targets another session. All buttons share one test tag, unlike the card tag, which is
        // unique per session.
        if (!device.currentDevice) {
            Box(
                modifier = Modifier
                    .height(28.dp).clip(RoundedCornerShape(BilliardTheme.dimens.radiusSmall))
                    .background(BilliardPalette.colorE9F9F2)
                    .clickable(onClick = onLogoutClick)
                    .padding(horizontal = BilliardTheme.dimens.spacingMedium)
                    .testTag("login_device_logout_btn"),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.mine_account_device_logout),
                    style = asSingleLine(
                        BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold)
                    ),
                    color = BilliardPalette.color12B978,
                )
            }
        }
    }
}

/**
 * Builds a LoginDeviceUiModel from the four fields the card reads, used only by the previews
 * below.
 */
private fun previewLoginDevice(
    sessionId: String,
    displayName: String,
    lastActiveTime: RelativeTime,
    currentDevice: Boolean,
): LoginDeviceUiModel =
    LoginDeviceUiModel(
        sessionId = sessionId,
        displayName = displayName,
        lastActiveTime = lastActiveTime,
        currentDevice = currentDevice
    )

/**
 * Preview of the current-device variant: the badge is shown and there is no logout button.
 */
@Preview(showBackground = true, name = "LoginDeviceCard (Current)")
@Composable
private fun PreviewLoginDeviceCardCurrent() {
    BilliardTheme {
        LoginDeviceCard(
            device = previewLoginDevice(
                sessionId = "preview_current",
                displayName = "我的设备",
                lastActiveTime = RelativeTime.MinutesAgo(1),
                currentDevice = true
            ),
            onLogoutClick = {}
        )
    }
}

/**
 * Preview of the other-device variant: there is no badge, and a logout button with a no-op click
 * handler is shown.
 */
@Preview(showBackground = true, name = "LoginDeviceCard (Other)")
@Composable
private fun PreviewLoginDeviceCardOther() {
    BilliardTheme {
        LoginDeviceCard(
            device = previewLoginDevice(
                sessionId = "preview_other",
                displayName = "Xiaomi Pad 6",
                lastActiveTime = RelativeTime.DaysAgo(2),
                currentDevice = false
            ),
            onLogoutClick = {}
        )
    }
}
