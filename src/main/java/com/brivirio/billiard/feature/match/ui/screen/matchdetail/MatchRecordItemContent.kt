/*
 * Renders the lazy-list item at an index as a battle card, builds click handlers bound to that
 * battle, and caches them across recompositions.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.brivirio.billiard.feature.match.ui.vm.MatchRecordBattleUiModel

internal class MatchRecordItemContent(
    private val items: List<Any>,
    private val onBattleClick: (String) -> Unit,
    private val onBattleMediaClick: (String, Boolean, Boolean) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Every entry in items must be a MatchRecordBattleUiModel, or this cast throws
        // ClassCastException.
        val battle = items[index] as MatchRecordBattleUiModel
        val onBattleItemClick =
            if (battle.id.isBlank()) {
                null
            } else {
                // A new handler is built only when the callback or the battle differs from the
                // previous keys.
                remember(
                    onBattleClick,
                    battle,
                ) {
                    MatchRecordBattleClick(onBattleClick, battle)
                }
            }
        val onBattleMediaItemClick =
            if (battle.id.isBlank()) {
                null
            } else {
                remember(
                    onBattleMediaClick,
                    battle,
                ) {
                    MatchRecordBattleMediaClick(onBattleMediaClick, battle)
                }
            }
        MatchRecordBattleCard(
            battle = battle,
            onBattleClick = onBattleItemClick,
            onBattleMediaClick = onBattleMediaItemClick,
        )
    }
}
