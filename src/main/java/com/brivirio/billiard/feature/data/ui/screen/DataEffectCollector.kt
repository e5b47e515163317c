/*
 * Turns each one-shot DataUiEffect from a flow into a UI action: a navigation callback supplied by
 * the screen, or a short toast shown through the held Context.
 */
package com.brivirio.billiard.feature.data.ui.screen

import android.content.Context
import android.widget.Toast

import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.data.ui.vm.DataUiEffect

import kotlinx.coroutines.flow.FlowCollector

/**
 * 数据页 One-shot 效果收集器。
 */
internal class DataEffectCollector(
    private val onOpenSearch: () -> Unit,
    private val onOpenPlayerProfile: (String) -> Unit,
    private val context: Context,
) : FlowCollector<DataUiEffect> {
    override suspend fun emit(value: DataUiEffect) {
        when (value) {
            // OpenSearch is matched by equality, so it is a single object; the other two effects
            // carry data and are matched by type.
            DataUiEffect.OpenSearch -> onOpenSearch()
            is DataUiEffect.OpenPlayerProfile -> onOpenPlayerProfile(value.playerId)
            is DataUiEffect.ShowToast -> {
                AppToast.makeText(context, value.messageResId, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
