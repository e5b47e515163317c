/*
 * Bundles one match's id and game type with the players whose stats are compared.
 */
package com.brivirio.billiard.core.data.repository

data class MatchPlayerStatComparison(
    val matchId: String,
    val gameType: MatchPlayerStatGameType,
    val players: List<MatchPlayerStatComparisonPlayer>
)
