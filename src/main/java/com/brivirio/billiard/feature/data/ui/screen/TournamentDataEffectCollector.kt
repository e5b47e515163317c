/*
 * Turns one-off tournament data UI effects into screen actions. Back navigation and opening a
 * player are passed to the supplied callbacks, and a toast effect shows a short toast through
 * AppToast with the given context.
 */
package com.brivirio.billiard.feature.data.ui.screen

import android.content.Context
import android.widget.Toast
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataUiEffect
import kotlinx.coroutines.flow.FlowCollector

internal class TournamentDataEffectCollector(
    private val onBack: () -> Unit,
    private val onPlayerClick: (String) -> Unit,
    private val context: Context,
) : FlowCollector<TournamentDataUiEffect> {
    override suspend fun emit(value: TournamentDataUiEffect) {
        // Each emitted effect is handled on its own, in the order the flow delivers it.
        when (value) {
            TournamentDataUiEffect.NavigateBack -> onBack()
            is TournamentDataUiEffect.OpenPlayer -> onPlayerClick(value.playerId)
            is TournamentDataUiEffect.ShowToast -> {
                // Only a resource id is used here, resolved by AppToast with the given context.
                AppToast.makeText(context, value.messageResId, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
