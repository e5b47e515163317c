/*
 * Collects help center UI effects and shows a short toast for the toast effect, passing the
 * message resource id straight to AppToast.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.content.Context
import android.widget.Toast
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.mine.ui.vm.HelpCenterUiEffect
import kotlinx.coroutines.flow.FlowCollector

internal class HelpCenterEffectCollector(
    private val context: Context
) : FlowCollector<HelpCenterUiEffect> {

    override suspend fun emit(value: HelpCenterUiEffect) {
        when (value) {
            is HelpCenterUiEffect.ShowToast ->
                AppToast.makeText(context, value.messageResId, Toast.LENGTH_SHORT).show()
            else -> Unit
        }
    }
}
