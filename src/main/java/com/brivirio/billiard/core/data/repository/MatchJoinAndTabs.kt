/*
 * Pairs whether joining is allowed with a list of tab statuses.
 */
package com.brivirio.billiard.core.data.repository

data class MatchJoinAndTabs(
    val canJoin: Boolean,
    val tabs: List<MatchTabStatus>
)
