/*
 * Converts a PlayerFollowDto into a SearchPlayerSummary as a function object by calling
 * toSearchPlayer.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.network.dto.PlayerFollowDto

private data object PlayerSearchMapper : (PlayerFollowDto) -> SearchPlayerSummary {
    override fun invoke(input: PlayerFollowDto): SearchPlayerSummary = input.toSearchPlayer()
}
