/*
 * Shows the account settings page: the bound phone, the number of login devices and an
 * account-deletion entry. The view model's state flow decides whether the body shows loading,
 * error or content. Row taps become events for the view model, which replies with effects that
 * AccountManagementEffectCollector turns into navigation. A successful result from the
 * login-devices page is sent back as an UpdateDeviceCount event, so the row can refresh without a
 * full reload.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.activity.MineSubActivity
import com.brivirio.billiard.feature.mine.ui.vm.AccountManagementUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.AccountManagementViewModel

/**
 * The default view model factory runs requireNotNull on authRepository, so when no view model is
 * passed in, a null repository throws as soon as the screen is first composed.
 */
@Composable
fun AccountManagementScreen(
    onBack: () -> Unit,
    onOpenChangePhone: () -> Unit,
    viewModel: AccountManagementViewModel = viewModel(factory = AccountManagementViewModel.factory(
        RepositoryProvider.dataRepository,
        requireNotNull(RepositoryProvider.authRepository),
        RepositoryProvider.deviceModelCatalog
    ))
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // Only RESULT_OK with a count that loginDeviceCountFromResult can read changes the device
    // count. A cancelled page or a missing count leaves the old value in place.
    val loginDevicesLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            MineSubActivity.loginDeviceCountFromResult(result.data)
                ?.let { viewModel.onEvent(AccountManagementUiEvent.UpdateDeviceCount(it)) }
        }
    }

    // The Unit key runs this once each time the screen enters composition, so recompositions do
    // not send Load again.
    LaunchedEffect(Unit) { viewModel.onEvent(AccountManagementUiEvent.Load) }
    // Collection suspends for as long as the screen is shown, so it gets its own effect and does
    // not hold back Load. The collector keeps the context, callback and launcher from when this
    // effect first started.
    LaunchedEffect(Unit) {
        viewModel.effects.collect(
            AccountManagementEffectCollector(
                context = context,
                onOpenChangePhone = onOpenChangePhone,
                loginDevicesLauncher = loginDevicesLauncher
            )
        )
    }

    // Zero content insets stop Scaffold from adding system-bar padding, and the Box below adds
    // only the navigation bar inset.
    Scaffold(
        topBar = { BilliardTopBar(title = stringResource(R.string.mine_settings_account), onBack = onBack, dividerColor = BilliardTheme.colors.divider) },
        containerColor = BilliardTheme.colors.commentMenuBackground,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .navigationBarsPadding()
                .testTag("account_management_screen"),
            contentAlignment = Alignment.TopStart
        ) {
            // Order matters here, because once a phone number is known the content always wins.
            // For example, if mobile is non-empty and loading is true or an error is set, the rows
            // still show. Loading shows only before any phone and any error, and the error only
            // while no phone is known.
            when {
                state.loading && state.mobile.isEmpty() && state.error == null -> BilliardLoadingContent(Modifier.fillMaxSize())
                state.error != null && state.mobile.isEmpty() -> BilliardErrorContent(
                    error = state.error,
                    onRetry = { viewModel.onEvent(AccountManagementUiEvent.Retry) },
                    modifier = Modifier.fillMaxSize()
                )
                else -> {
                    // When maskBoundMobileOrNull gives null, the row shows the unbound text
                    // instead of a number.
                    val maskedPhone = maskBoundMobileOrNull(state.mobile) ?: stringResource(R.string.mine_account_phone_unbound)
                    val boundStatus = stringResource(R.string.mine_account_bound)
                    val unbound = stringResource(R.string.mine_account_phone_unbound)
                    Column(modifier = Modifier.fillMaxSize().padding(horizontal = BilliardTheme.dimens.spacingLarge).padding(top = BilliardTheme.dimens.spacingLarge)) {
                        SettingsCardGroup {
                            // The tap goes through the view model, which answers with the
                            // NavigateChangePhone effect. Only that effect calls
                            // onOpenChangePhone.
                            SettingsCardRow(label = stringResource(R.string.mine_account_phone), onClick = { viewModel.onEvent(AccountManagementUiEvent.OpenChangePhone) }, value = maskedPhone, testTag = "account_row_phone")
                            // state.deviceCount fills the formatted count text, and the
                            // login-devices launcher result updates it.
                            SettingsCardRow(label = stringResource(R.string.mine_account_login_devices), value = stringResource(R.string.mine_account_login_devices_count, state.deviceCount), onClick = { viewModel.onEvent(AccountManagementUiEvent.OpenLoginDevices) }, testTag = "account_row_devices")
                            // Being the last row in the group, it turns its divider off.
                            SettingsCardRow(label = stringResource(R.string.mine_account_deletion_entry), onClick = { viewModel.onEvent(AccountManagementUiEvent.OpenAccountDeletion) }, showDivider = false, testTag = "account_row_deletion")
                        }
                    }
                }
            }
        }
    }
}
