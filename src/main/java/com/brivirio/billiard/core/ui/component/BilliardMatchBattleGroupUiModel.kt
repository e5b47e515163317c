/*
 * Data holder pairing a key and event name with a total count, a first list item and the remaining
 * items.
 */
package com.brivirio.billiard.core.ui.component

data class BilliardMatchBattleGroupUiModel(
    val key: String,
    val eventName: String,
    val totalBattleCount: Int,
    val firstBattle: BilliardMatchListItemUiModel,
    val extraBattles: List<BilliardMatchListItemUiModel>
)
