/*
 * Supplies the player-stats tab's lazy-list loading item and a no-op empty item. It also has two
 * previews: one PlayerStatRow with large numbers, and that same row drawn on a themed Surface.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.match.R
import com.brivirio.billiard.feature.match.ui.vm.MatchPlayerStatUiRow

/**
 * fillParentMaxHeight needs LazyItemScope, so this lambda extends it; the loading content fills
 * the list viewport on the surface colour.
 */
internal val matchPlayerStatsLoadingItem: @Composable (LazyItemScope.() -> Unit) = {
    BilliardLoadingContent(
        modifier = Modifier.fillParentMaxHeight(),
        backgroundColor = BilliardTheme.colors.surface,
    )
}

// Renders nothing; used as an empty list item.
internal val matchPlayerStatsEmptyItem: @Composable (LazyItemScope.() -> Unit) = {}

/**
 * The six- and seven-digit values ("999999" vs "1000000") show how the row lays out wide numbers
 * on both sides; zebra is off.
 */
internal val matchPlayerStatsRowPreview: @Composable (() -> Unit) = {
    PlayerStatRow(
        row = MatchPlayerStatUiRow(
            id = "1",
            labelResId = R.string.match_detail_stat_match_count,
            leftValue = "999999",
            rightValue = "1000000",
        ),
        zebra = false,
    )
}

/**
 * Passes the row preview as Surface content, so the row shows on the theme surface colour used by
 * the list items.
 */
internal val matchPlayerStatsSurfacePreview: @Composable (() -> Unit) = {
    Surface(
        color = BilliardTheme.colors.surface,
        content = matchPlayerStatsRowPreview,
    )
}
