/*
 * Turns each one-shot feedback screen effect into an Android side effect: a short toast, a back
 * navigation through the supplied callback, or launching the feedback records sub-screen. The view
 * model's effect flow is collected into it, so effects run in emission order on the collecting
 * coroutine.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.content.Context
import android.widget.Toast
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.MineEntryType
import com.brivirio.billiard.feature.mine.ui.activity.MineSubActivity
import com.brivirio.billiard.feature.mine.ui.vm.FeedbackUiEffect
import kotlinx.coroutines.flow.FlowCollector

internal class FeedbackEffectCollector(
    private val context: Context,
    private val onBack: () -> Unit
) : FlowCollector<FeedbackUiEffect> {

    override suspend fun emit(value: FeedbackUiEffect) {
        when (value) {
            is FeedbackUiEffect.ShowToast -> {
                // The toast text comes from a string resource, resolved through the context before
                // it is shown.
                AppToast.makeText(context, context.getString(value.resId), Toast.LENGTH_SHORT).show()
            }
            is FeedbackUiEffect.ShowToastMessage -> {
                AppToast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            }
            FeedbackUiEffect.SubmitSuccess -> onBack()
            FeedbackUiEffect.NavigateToRecords -> {
                context.startActivity(
                    MineSubActivity.createIntent(context, MineEntryType.FeedbackRecords)
                )
            }
        }
    }
}
