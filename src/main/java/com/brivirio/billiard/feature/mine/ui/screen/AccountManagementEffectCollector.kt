/*
 * Turns each one-shot effect from the account management view model into an Android-side action: a
 * callback, an activity launch, an account-deletion entry or a toast. As a FlowCollector it is
 * handed to collect, so effects run one at a time on the collecting coroutine, in the order the
 * flow emits them.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.MineEntryType
import com.brivirio.billiard.feature.auth.api.AuthEntryProvider
import com.brivirio.billiard.feature.mine.ui.activity.MineSubActivity
import com.brivirio.billiard.feature.mine.ui.vm.AccountManagementUiEffect
import kotlinx.coroutines.flow.FlowCollector

internal class AccountManagementEffectCollector(
    private val onOpenChangePhone: () -> Unit,
    private val loginDevicesLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val context: Context
) : FlowCollector<AccountManagementUiEffect> {
    override suspend fun emit(effect: AccountManagementUiEffect) {
        when (effect) {
            AccountManagementUiEffect.NavigateChangePhone -> onOpenChangePhone()
            // Starting the login-devices page through the launcher, not plain startActivity, sends
            // its result back to the callback that registered the launcher.
            AccountManagementUiEffect.NavigateLoginDevices -> loginDevicesLauncher.launch(
                MineSubActivity.createIntent(context, MineEntryType.LoginDevices)
            )
            // Deletion is opened through the auth feature's entry point with only the context, so
            // no result comes back here.
            AccountManagementUiEffect.NavigateAccountDeletion ->
                AuthEntryProvider.require().openAccountDeletion(context)
            is AccountManagementUiEffect.ShowToast ->
                AppToast.makeText(context, effect.messageResId, Toast.LENGTH_SHORT).show()
        }
    }
}
