/*
 * Renders one tournament row from items[index] with a memoised click callback. Its modifier
 * registers exposure for item.id with the given tracker and reports the row's layout coordinates,
 * with its index, to onGuideItemHole.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned

import com.brivirio.billiard.core.analytics.ExposureTracker
import com.brivirio.billiard.core.ui.analytics.trackUmengExposure
import com.brivirio.billiard.feature.data.ui.vm.TournamentListItemUiModel

@Composable
fun LazyItemScope.TournamentListItemRow(
    items: List<TournamentListItemUiModel>,
    index: Int,
    onTournamentClick: (TournamentListItemUiModel) -> Unit,
    onPreviewImage: (String) -> Unit,
    tournamentExposureTracker: ExposureTracker,
    onGuideItemHole: (Int, LayoutCoordinates?) -> Unit
) {
    val item = items[index]
    // Remembered on the callback and the item, so the lambda identity stays stable across
    // recompositions while neither changes.
    val onClick = remember(onTournamentClick, item) {
        { onTournamentClick(item) }
    }
    // The position lambda is remembered on onGuideItemHole and index. It fires after each layout
    // change of the row and always passes non-null coordinates, although the callback type allows
    // null.
    val rowModifier = Modifier
        .trackUmengExposure(
            item.id,
            tournamentExposureTracker
        )
        .onGloballyPositioned(
            remember(onGuideItemHole, index) {
                { coordinates: LayoutCoordinates -> onGuideItemHole(index, coordinates) }
            }
        )
    // Thumbnail taps go straight to onPreviewImage, bypassing the row click.
    TournamentListItem(
        tournament = item,
        onClick = onClick,
        onThumbnailClick = onPreviewImage,
        modifier = rowModifier
    )
}
