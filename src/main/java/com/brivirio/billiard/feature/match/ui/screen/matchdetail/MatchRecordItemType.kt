/*
 * Gives every item the same content type string.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import com.brivirio.billiard.feature.match.ui.vm.MatchRecordBattleUiModel

internal class MatchRecordItemType(
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Throws ClassCastException when the item at index is not a battle.
        val battle = items[index] as MatchRecordBattleUiModel
        return "match_record_battle"
    }
}
