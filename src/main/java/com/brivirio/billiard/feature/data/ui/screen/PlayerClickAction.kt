/*
 * Wraps an event sink and a ranking item as a no-argument callback that sends PlayerClicked.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.DataUiEvent
import com.brivirio.billiard.feature.data.ui.vm.SeasonRankingUiItem

internal class PlayerClickAction(
    private val onEvent: (DataUiEvent) -> Unit,
    private val item: SeasonRankingUiItem,
) : () -> Unit {
    /**
     * Sends the playerId of the item that was captured when this action was built.
     */
    override fun invoke(): Unit = onEvent(DataUiEvent.PlayerClicked(item.playerId))
}
