/*
 * Receives one-off PK screen effects from a flow and carries out each one: navigating back,
 * showing a short toast from a string resource id, or opening a player's rank history through the
 * supplied callback.
 */
package com.brivirio.billiard.feature.data.ui.screen

import android.content.Context
import android.widget.Toast
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.data.ui.vm.PlayerPkUiEffect
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerPkEffectCollector(
    val onBack: () -> Unit,
    val context: Context,
    val onOpenPlayerRankHistory: (String, String, String) -> Unit,
) : FlowCollector<PlayerPkUiEffect> {
    override suspend fun emit(effect: PlayerPkUiEffect) {
        when (effect) {
            PlayerPkUiEffect.NavigateBack -> onBack()
            is PlayerPkUiEffect.ShowToast -> AppToast.makeText(
                context,
                effect.messageResId,
                Toast.LENGTH_SHORT,
            ).show()
            is PlayerPkUiEffect.OpenPlayerRankHistory -> {
                // The arguments go in the order id, name, avatar URL, and all three are strings,
                // so swapping them would still compile.
                onOpenPlayerRankHistory(
                    effect.playerId,
                    effect.playerName,
                    effect.avatarUrl,
                )
            }
        }
    }
}
