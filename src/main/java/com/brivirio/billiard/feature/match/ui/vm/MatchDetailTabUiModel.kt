package com.brivirio.billiard.feature.match.ui.vm

/**
 * Pairs a MatchDetailTab with an optional title, which is null by default.
 */
data class MatchDetailTabUiModel(
    val tab: MatchDetailTab,
    val titleOverride: String? = null,
)
