/*
 * Collects change-phone UI effects: it shows a short toast from either a string resource or a raw
 * message, or calls the back callback on NavigateBack.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.content.Context
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.mine.ui.vm.ChangePhoneUiEffect
import kotlinx.coroutines.flow.FlowCollector

internal class ChangePhoneEffectCollector(
    private val context: Context,
    private val onBack: () -> Unit
) : FlowCollector<ChangePhoneUiEffect> {
    override suspend fun emit(value: ChangePhoneUiEffect) {
        when (value) {
            is ChangePhoneUiEffect.ShowToast ->
                AppToast.makeText(context, value.messageResId, android.widget.Toast.LENGTH_SHORT).show()

            is ChangePhoneUiEffect.ShowMessage ->
                AppToast.makeText(context, value.message, android.widget.Toast.LENGTH_SHORT).show()

            // Matched by equality rather than by type, unlike the other branches; onBack runs
            // inside emit, on whatever coroutine collects the flow.
            ChangePhoneUiEffect.NavigateBack -> onBack()
        }
    }
}
