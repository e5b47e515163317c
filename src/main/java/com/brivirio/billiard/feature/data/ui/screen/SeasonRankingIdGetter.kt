/*
 * Maps a ranking item to its id string, and is visible only within this file.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.feature.data.ui.vm.SeasonRankingUiItem

private class SeasonRankingIdGetter : (SeasonRankingUiItem) -> String {
    override fun invoke(item: SeasonRankingUiItem): String = item.id
}
