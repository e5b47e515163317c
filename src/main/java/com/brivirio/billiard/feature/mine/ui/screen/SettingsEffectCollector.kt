/*
 * Carries out settings-screen effects. Back navigation goes through the logout callback, the store
 * page opens through a market URI, toasts show string resources, and three sub-pages start as
 * MineSubActivity entries.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.net.toUri
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.MineEntryType
import com.brivirio.billiard.core.navigation.LoginGate
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.activity.MineSubActivity
import com.brivirio.billiard.feature.mine.ui.vm.SettingsUiEffect

internal fun handleSettingsEffect(
    context: Context,
    effect: SettingsUiEffect,
    onLogoutComplete: () -> Unit,
) {
    when (effect) {
        // NavigateBack calls onLogoutComplete; this handler takes no separate back callback.
        SettingsUiEffect.NavigateBack -> onLogoutComplete()
        SettingsUiEffect.OpenMarket -> {
            try {
                // FLAG_ACTIVITY_NEW_TASK lets this start work even when the context is not an
                // Activity.
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "market://details?id=${context.packageName}".toUri(),
                    ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) },
                )
            } catch (_: Exception) {
                // Any exception, such as no app handling the market URI, ends in a failure toast
                // instead of a crash.
                AppToast.makeText(
                    context,
                    context.getString(R.string.mine_settings_open_market_failed),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }

        is SettingsUiEffect.ShowToast ->
            AppToast.makeText(context, context.getString(effect.messageResId), Toast.LENGTH_SHORT).show()

        // Push and account pages start inside the LoginGate callback, not directly. Each uses a
        // different MineEntryType on the same MineSubActivity.
        SettingsUiEffect.NavigateToMatchSettings -> {
            // Match settings starts without a login check, unlike the two entries below.
            context.startActivity(MineSubActivity.createIntent(context, MineEntryType.MatchSettings))
        }

        SettingsUiEffect.NavigateToPushSettings -> {
            // The intent starts only if LoginGate runs this callback; what happens for a
            // logged-out user is decided inside LoginGate.
            LoginGate.requireLogin(context) {
                context.startActivity(
                    MineSubActivity.createIntent(context, MineEntryType.Notification),
                )
            }
        }

        SettingsUiEffect.NavigateToAccountManagement -> {
            LoginGate.requireLogin(context) {
                context.startActivity(
                    MineSubActivity.createIntent(context, MineEntryType.AccountManagement),
                )
            }
        }
    }
}
