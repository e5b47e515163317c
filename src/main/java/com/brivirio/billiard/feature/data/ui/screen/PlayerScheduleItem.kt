/*
 * Draws one row of a player's match history in a lazy list. Invoke looks up the model at the given
 * index and gives it a white background and exposure tracking under its id. It then draws the row
 * with the PlayerHistory variant and passes the match or player id to the matching callback on
 * each click.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.brivirio.billiard.core.analytics.ExposureTracker
import com.brivirio.billiard.core.ui.analytics.trackUmengExposure
import com.brivirio.billiard.core.ui.component.BilliardMatchListItem
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemVariant

class PlayerScheduleItem(
    private val items: List<BilliardMatchListItemUiModel>,
    private val matchExposureTracker: ExposureTracker,
    private val onMatchClick: (String) -> Unit,
    private val onReservationClick: (String) -> Unit,
    private val onPlayerClick: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items, or the lookup throws IndexOutOfBoundsException.
        val item = items[index]
        val modifier = Modifier
            .background(Color.White)
            .trackUmengExposure(item.id, matchExposureTracker)
        BilliardMatchListItem(
            item = item,
            variant = BilliardMatchListItemVariant.PlayerHistory,
            modifier = modifier,
            onClick = { onMatchClick(item.id) },
            onReservationClick = { onReservationClick(item.id) },
            onLeftPlayerClick = { item.leftPlayerId.takeIf(String::isNotBlank)?.let(onPlayerClick) },
            onRightPlayerClick = { item.rightPlayerId.takeIf(String::isNotBlank)?.let(onPlayerClick) },
        )
    }
}
