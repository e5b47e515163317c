/*
 * Binds one battle to an id callback, so calling it with no arguments passes that battle's id.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import com.brivirio.billiard.feature.match.ui.vm.MatchRecordBattleUiModel

internal class MatchRecordBattleClick(
    private val onBattleClick: (String) -> Unit,
    private val battle: MatchRecordBattleUiModel,
) : () -> Unit {
    override fun invoke() {
        onBattleClick(battle.id)
    }
}
