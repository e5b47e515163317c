/*
 * Describes one player by name, avatar URL and initial, plus an optional id.
 */
package com.brivirio.billiard.feature.news.ui.vm

data class RecommendedPlayerUiItem(
    val name: String,
    val avatarUrl: String,
    val initial: String,
    val playerId: String = "",
)
