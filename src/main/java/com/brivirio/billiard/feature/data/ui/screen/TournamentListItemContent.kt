/*
 * Adds one lazy-list row per tournament, wiring each row's click and thumbnail callbacks and
 * reporting the row's window bounds to the feature guide by its list index. Every row shares one
 * content type, so the list can reuse item layouts across rows.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned

import com.brivirio.billiard.core.ui.featureguide.guideHoleInWindow
import com.brivirio.billiard.feature.data.ui.vm.TournamentListItemUiModel

/**
 * As a LazyListScope extension it must be called inside a lazy list's content block; an empty list
 * adds no rows.
 */
internal fun LazyListScope.tournamentListItems(
    tournaments: List<TournamentListItemUiModel>,
    key: (index: Int, tournament: TournamentListItemUiModel) -> Any,
    onTournamentClick: (TournamentListItemUiModel) -> Unit,
    onPreviewImage: (TournamentListItemUiModel) -> Unit,
    onGuideItemHole: (Int, Rect) -> Unit,
) {
    // Keys must be unique across the list. The index passed to onGuideItemHole is the row's
    // position, so the third row reports index 2.
    itemsIndexed(
        items = tournaments,
        key = key,
        contentType = { _, _ -> TournamentListLayout.ItemContentType },
    ) { index, tournament ->
        val onClickItem = remember(onTournamentClick, tournament) {
            { onTournamentClick(tournament) }
        }
        // Reports the item's bounds in the window so the feature guide can highlight it.
        val onGuideHole = remember(onGuideItemHole, index) {
            { coordinates: LayoutCoordinates ->
                onGuideItemHole(index, coordinates.guideHoleInWindow())
            }
        }
        // Remembering onClick keyed on the tournament and callback keeps the same lambda instance
        // between recompositions unless either changes.
        TournamentListItem(
            tournament = tournament,
            onClick = onClickItem,
            onThumbnailClick = { onPreviewImage(tournament) },
            modifier = Modifier.onGloballyPositioned(onGuideHole),
        )
    }
}
