/*
 * Consumes one-shot tournament list effects from a flow. An open request passes its
 * TournamentDataArgs to the navigation callback, and a toast request shows a short toast from its
 * message resource id using the held Context.
 */
package com.brivirio.billiard.feature.data.ui.screen

import android.content.Context
import android.widget.Toast

import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs
import com.brivirio.billiard.feature.data.ui.vm.TournamentListUiEffect

import kotlinx.coroutines.flow.FlowCollector

internal class TournamentListEffectCollector(
    private val onOpenTournamentData: (TournamentDataArgs) -> Unit,
    private val context: Context,
) : FlowCollector<TournamentListUiEffect> {
    override suspend fun emit(value: TournamentListUiEffect) {
        when (value) {
            is TournamentListUiEffect.OpenTournamentData -> {
                onOpenTournamentData(value.args)
            }

            is TournamentListUiEffect.ShowToast -> {
                AppToast.makeText(context, value.messageResId, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
