/*
 * Gives the lazy list a content type per index. Every row returns the same "tournament" value, so
 * all rows share one reuse type.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.TournamentListItemUiModel

internal class TournamentItemContentType(
    private val items: List<TournamentListItemUiModel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return "tournament"
    }
}
