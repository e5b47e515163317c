/*
 * Pairs a TournamentDataTab with a nullable server title and an Int fallback title.
 */
package com.brivirio.billiard.feature.data.ui.vm

data class TournamentTabUiModel(
    val tab: TournamentDataTab,
    val serverTitle: String?,
    val fallbackTitleRes: Int,
)
