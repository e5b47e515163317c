/*
 * Renders one match row of a lazy list as a white-backed BilliardMatchListItem in the Search
 * variant, picking the row model from items by index. Match, reservation, replay and live taps
 * pass the row's id to the matching callback, while taps on the left or right player pass that
 * player's id to onPlayerClick.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.brivirio.billiard.core.ui.component.BilliardMatchListItem
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemVariant

/** Renders one match row of the player's schedule list. */
class PlayerScheduleItemContent(
    private val items: List<BilliardMatchListItemUiModel>,
    private val onMatchClick: (String) -> Unit,
    private val onReservationClick: (String) -> Unit,
    private val onReplayClick: (String) -> Unit,
    private val onLiveClick: (String) -> Unit,
    private val onPlayerClick: (String) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    /**
     * The class implements the extension function type, so the LazyItemScope arrives as the first
     * parameter, and this body never uses it.
     */
    @Composable
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An index outside 0 until items.size throws IndexOutOfBoundsException.
        val item = items[index]
        BilliardMatchListItem(
            item = item,
            modifier = Modifier.background(Color.White),
            variant = BilliardMatchListItemVariant.Search,
            onClick = {
                onMatchClick(item.id)
            },
            onReservationClick = {
                onReservationClick(item.id)
            },
            onReplayClick = {
                onReplayClick(item.id)
            },
            onLiveClick = {
                onLiveClick(item.id)
            },
            onLeftPlayerClick = {
                val playerId = item.leftPlayerId
                if (playerId.isNotBlank()) {
                    // A blank left player id, such as an all-space string, drops the tap.
                    onPlayerClick(playerId)
                }
            },
            onRightPlayerClick = {
                val playerId = item.rightPlayerId
                if (playerId.isNotBlank()) {
                    // The right player follows the same blank-id rule.
                    onPlayerClick(playerId)
                }
            }
        )
    }
}
