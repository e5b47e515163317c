/*
 * Holds the fixed sizes, offsets, gaps, radii and two tab colors for the player profile screen.
 * They cover the header and back button, the pk and follow buttons, the avatar, name, flag and
 * grade card, the recent-result cells, the main tab row and the info section.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object PlayerProfileLayout {
    val DesignStatusArea = 48.dp

    val HeaderHeight = 248.dp

    val BackStart = 16.dp

    val BackTop = 36.dp

    val BackTouchSize = 24.dp

    val pageHorizontalPadding = 16.dp

    val pageVerticalPadding = 14.dp

    val FollowTop = 36.dp

    val ActionGap = 8.dp

    val pkWidth = 48.dp

    val FollowWidth = 56.dp

    val FollowedWidth = 63.dp

    val followHeight = 28.dp

    val followRadius = 16.dp

    val AvatarTop = 86.dp

    val AvatarSize = 72.dp

    /**
     * Equals pageHorizontalPadding + AvatarSize + ActionGap (16 + 72 + 8 = 96). It is a plain
     * literal, so changing those values does not move it.
     */
    val TextStart = 96.dp

    val NameTop = 86.dp

    val EnglishNameTop = 110.dp

    val FlagTop = 132.dp

    val FlagWidth = 19.dp

    val FlagHeight = 11.dp

    val NameWidth = 168.dp

    val GradeTop = 90.dp

    val GradeWidth = 101.dp

    val GradeHeight = 71.dp

    val GradeRadius = 8.dp

    val StatsBottom = 16.dp

    val RecentGap = 4.dp

    val RecentCellSize = 28.dp

    val RecentCellRadius = 4.dp

    val mainTabHeight = 44.dp

    val MainTabSpacing = 36.dp

    val mainTabIndicatorWidth = 10.dp

    val mainTabIndicatorHeight = 4.dp

    val MainTabIndicatorBottom = 4.dp

    val hairline = 1.dp

    /**
     * ARGB literals: the leading FF makes both tab colors fully opaque.
     */
    val mainTabInactiveColor = Color(0xFF666666)

    val mainTabActiveColor = Color(0xFF12B978)

    val infoTitleTopSpacing = 44.dp

    val infoEmptyHeight = 120.dp
}
