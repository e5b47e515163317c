/*
 * Turns each one-shot effect collected from a flow into an action. Back navigation and
 * match-detail navigation go to the caller's callbacks; a toast effect has its string resource
 * resolved through the given context and is shown as a short toast.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import android.widget.Toast
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiEffect
import kotlinx.coroutines.flow.FlowCollector

class HighlightReplayEffectCollector(
    private val onBack: () -> Unit,
    private val onOpenMatchDetail: (String) -> Unit,
    private val context: Context,
) : FlowCollector<HighlightReplayUiEffect> {
    override suspend fun emit(effect: HighlightReplayUiEffect) {
        when (effect) {
            HighlightReplayUiEffect.NavigateBack -> onBack()
            is HighlightReplayUiEffect.OpenMatchDetail -> onOpenMatchDetail(effect.matchId)
            is HighlightReplayUiEffect.ShowToast -> {
                // The effect carries only a resource id, so the text is looked up here at emit
                // time.
                AppToast.makeText(
                    context,
                    context.getString(effect.messageResId),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }
}
