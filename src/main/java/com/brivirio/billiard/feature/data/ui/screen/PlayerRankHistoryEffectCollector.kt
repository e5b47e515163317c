/*
 * Collects rank-history effects and turns the back-navigation effect into a call to onBack. As a
 * FlowCollector, it can be handed straight to a flow's collect.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.PlayerRankHistoryUiEffect
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerRankHistoryEffectCollector(
    private val onBack: () -> Unit
) : FlowCollector<PlayerRankHistoryUiEffect> {
    override suspend fun emit(effect: PlayerRankHistoryUiEffect) {
        when (effect) {
            PlayerRankHistoryUiEffect.NavigateBack -> onBack()
        }
    }
}
