package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.data.repository.PlayerListItem

/**
 * Only the listed fields are copied into the PK side; any other list-item fields are dropped.
 */
internal fun PlayerListItem.toSideUi(): PlayerPkSideUi = PlayerPkSideUi(
    playerId = playerId,
    name = name,
    enName = enName,
    avatarUrl = avatarUrl,
    nationality = nationality,
    flagUrl = flagUrl,
    bestRank = bestRank,
)
