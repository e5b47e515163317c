/*
 * Function object that converts a PlayerFollowDto into a SearchPlayerSummary by delegating to
 * toSearchPlayer.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.network.dto.PlayerFollowDto

private data object SearchPlayerSummaryMapper : (PlayerFollowDto) -> SearchPlayerSummary {
    override fun invoke(input: PlayerFollowDto): SearchPlayerSummary = input.toSearchPlayer()
}
