/*
 * Turns a flow of one-shot ranking effects into plain callbacks. Collecting with this object maps
 * NavigateBack to onBack, and maps OpenPlayerProfile to onOpenPlayerProfile with the effect's
 * player id, calling each one on the collecting coroutine.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.OfficialPlayerRankingUiEffect
import kotlinx.coroutines.flow.FlowCollector

/** Routes one-shot ranking effects to the navigation callbacks. */
internal class ChineseEightBallRankingEffectCollector(
    private val onBack: () -> Unit,
    private val onOpenPlayerProfile: (String) -> Unit,
) : FlowCollector<OfficialPlayerRankingUiEffect> {
    override suspend fun emit(value: OfficialPlayerRankingUiEffect) {
        when (value) {
            OfficialPlayerRankingUiEffect.NavigateBack -> onBack()
            is OfficialPlayerRankingUiEffect.OpenPlayerProfile -> onOpenPlayerProfile(value.playerId)
        }
    }
}
