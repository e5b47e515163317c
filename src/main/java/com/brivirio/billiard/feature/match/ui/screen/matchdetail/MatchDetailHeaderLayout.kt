/*
 * Fixed dp sizes, offsets and alpha values for the match detail header, kept in one object so the
 * header and the inline player area share the same numbers. The referee row at 181dp plus its 24dp
 * height ends at 205dp, inside the 225dp header.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.ui.unit.dp

internal object MatchDetailHeaderLayout {
    val matchDetailHeaderHeight = 225.dp
    val playerTop = 60.dp
    val playerHorizontalInset = 24.dp
    val playerBlockWidth = 89.dp
    val avatarSize = 40.dp
    val scoreTop = 44.dp
    val scoreBlockWidth = 112.dp
    val statusWidth = 86.dp
    val statusHeight = 24.dp
    val livePlayWidth = 4.dp
    val livePlayHeight = 7.dp
    val liveSignalWidth = 12.dp
    val liveSignalHeight = 12.dp
    val vsHeight = 59.dp
    /**
     * Ratio of 17 to 23, about 0.739; with the 59dp height it stays a single fixed proportion
     * rather than a second dp size.
     */
    const val vsAspectRatio = 17f / 23f
    val kickoffDividerThickness = 1.dp
    /**
     * Opacity at the divider's centre, kept as a plain float between 0 and 1.
     */
    const val kickoffDividerCenterAlpha = 0.8f
    val refereeTop = 181.dp
    val refereeHeight = 24.dp
    val refereeAvatarSize = 20.dp
    val refereeBadgeHeight = 16.dp
    const val bgTextureAlpha = 0.55f
}

/** The inline player takes the place of the header, so it gets the header's height. */
internal val matchDetailPlayerAreaHeight = MatchDetailHeaderLayout.matchDetailHeaderHeight
