/*
 * Previews the rank history content in a filled state and an empty state, both taken from
 * PlayerRankHistoryPreviewData.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun PlayerRankHistoryFilledPreview() {
    // The remembered handler drops every event, so interacting with the preview changes nothing.
    PlayerRankHistoryContent(
        state = PlayerRankHistoryPreviewData.filledState(),
        onEvent = remember { { _ -> } }
    )
}

@Composable
fun PlayerRankHistoryEmptyPreview() {
    PlayerRankHistoryContent(
        state = PlayerRankHistoryPreviewData.emptyState(),
        onEvent = remember { { _ -> } }
    )
}
