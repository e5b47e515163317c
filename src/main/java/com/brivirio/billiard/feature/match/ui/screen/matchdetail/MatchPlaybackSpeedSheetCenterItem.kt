/*
 * Scrolls the speed picker so the row at index sits at the picker centre, through centerItem.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.lazy.LazyListState

private suspend fun centerSpeedItem(
    listState: LazyListState,
    index: Int,
    pickerCenterPx: Float,
    itemHeightPx: Int,
) {
    listState.centerItem(index, pickerCenterPx, itemHeightPx, true)
}
