/*
 * Supplies lazy list keys by looking up items[index] and passing the index and item to the
 * injected key function. That function's result becomes the key.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.TournamentListItemUiModel

internal class TournamentItemKeyProvider(
    private val key: (index: Int, item: TournamentListItemUiModel) -> Any,
    private val items: List<TournamentListItemUiModel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
