/*
 * Holds the display data for one side of a player comparison. bestRank is optional and stays null
 * unless a rank is passed in.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.data.repository.PlayerBestRank

data class PlayerPkSideUi(
    val playerId: String,
    val name: String,
    val enName: String,
    val avatarUrl: String,
    val nationality: String,
    val flagUrl: String,
    val bestRank: PlayerBestRank? = null
)
