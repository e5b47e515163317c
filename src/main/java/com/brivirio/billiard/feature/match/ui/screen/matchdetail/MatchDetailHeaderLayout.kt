package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.ui.unit.dp

private object MatchDetailHeaderLayout {
    val MatchDetailHeaderHeight = 225.dp
    val PlayerTop = 60.dp
    val PlayerHorizontalInset = 24.dp
    val PlayerBlockWidth = 89.dp
    val AvatarSize = 40.dp
    val ScoreTop = 44.dp
    val ScoreBlockWidth = 112.dp
    val StatusWidth = 86.dp
    val StatusHeight = 24.dp
    val LivePlayWidth = 4.dp
    val LivePlayHeight = 7.dp
    val LiveSignalWidth = 12.dp
    val LiveSignalHeight = 12.dp
    val VsHeight = 59.dp
    const val VsAspectRatio = 17f / 23f
    val KickoffDividerThickness = 1.dp
    const val KickoffDividerCenterAlpha = 0.8f
    /**
     * The referee row ends at 205.dp (181 + 24), 20.dp above the 225.dp header bottom.
     */
    val RefereeTop = 181.dp
    val RefereeHeight = 24.dp
    val RefereeAvatarSize = 20.dp
    val RefereeBadgeHeight = 16.dp
    const val BgTextureAlpha = 0.55f
}
