/*
 * Binds one battle to a media callback, so calling it with the two play flags forwards them,
 * unchanged, after that battle's id.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import com.brivirio.billiard.feature.match.ui.vm.MatchRecordBattleUiModel

internal class MatchRecordBattleMediaClick(
    private val onBattleMediaClick: (String, Boolean, Boolean) -> Unit,
    private val battle: MatchRecordBattleUiModel,
) : (Boolean, Boolean) -> Unit {
    override fun invoke(playVideo: Boolean, resumePlay: Boolean) {
        onBattleMediaClick(battle.id, playVideo, resumePlay)
    }
}
