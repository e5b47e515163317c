/*
 * Renders one tournament row in a lazy list. invoke takes the tournament at the given index and
 * places TournamentListItem inside a top-start Box. The Box's modifier reports exposure of the
 * tournament id to the shared tournamentExposureTracker. The row's click handler is a remembered
 * SearchResultTournamentClick that forwards the tournament's openArgs to onTournamentClick. The
 * scope and changed arguments are not read.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.brivirio.billiard.core.analytics.ExposureTracker
import com.brivirio.billiard.core.ui.analytics.trackUmengExposure
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs
import com.brivirio.billiard.feature.data.ui.vm.TournamentListItemUiModel

class SearchResultTournamentItem6(
    private val items: List<TournamentListItemUiModel>,
    private val tournamentExposureTracker: ExposureTracker,
    private val onTournamentClick: (TournamentDataArgs) -> Unit
): Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // An index outside items throws IndexOutOfBoundsException.
        val tournament = items[index]

        val content: @Composable () -> Unit = {
            Box(
                modifier = Modifier.trackUmengExposure(tournament.id, tournamentExposureTracker),
                contentAlignment = Alignment.TopStart
            ) {
                TournamentListItem(
                    model = tournament,
                    onClick = remember(onTournamentClick, tournament) {
                        // remember is keyed on onTournamentClick and tournament, so a new handler
                        // is built only when one of them changes, and recompositions otherwise
                        // reuse the same one.
                        SearchResultTournamentClick(onTournamentClick, tournament)
                    }
                )
            }
        }
        // A compiled composable lambda takes the composer and a change mask as trailing arguments.
        @Suppress("UNCHECKED_CAST")
        val compiledContent = content as (Composer, Int) -> Unit
        // The content runs with a change mask of 0, not the incoming changed value.
        compiledContent(composer, 0)
    }
}
