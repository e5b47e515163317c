package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.MineEntry
import com.brivirio.billiard.core.data.repository.MineEntryType
import com.brivirio.billiard.core.ui.theme.BilliardTheme

private object MineLayout {
    val entryCardHorizontalPadding: Dp = 8.dp
}

@Composable
private fun MineEntryList(
    entries: List<MineEntry>,
    showFeedbackBadge: Boolean,
    showAboutUpdateBadge: Boolean,
    onNavigate: (MineEntryType) -> Unit,
) {
    // Only these entry types are shown in the card list.
    val listTypes = listOf(
        MineEntryType.Feedback,
        MineEntryType.Help,
        MineEntryType.Agreement,
        MineEntryType.About,
        MineEntryType.Settings,
    )
    // Rows keep the order they have in entries, not the order of listTypes, and duplicate types
    // stay as separate rows.
    val listEntries = entries.filter { it.type in listTypes }
    // With no matching entries, nothing is emitted, so no empty card appears.
    if (listEntries.isEmpty()) return

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = MineLayout.entryCardHorizontalPadding),
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium),
        color = BilliardTheme.colors.cardBackground,
    ) {
        Column(modifier = Modifier.padding(vertical = 3.dp)) {
            listEntries.forEachIndexed { _, entry ->
                val isAbout = entry.type == MineEntryType.About
                // The Feedback row shows a badge only with showFeedbackBadge, and the About row
                // only with showAboutUpdateBadge.
                val showBadge = (entry.type == MineEntryType.Feedback && showFeedbackBadge) ||
                    (isAbout && showAboutUpdateBadge)
                // Only the About row gets the "mine_about_update_dot" string; every other row
                // passes null.
                MineEntryRow(
                    entry,
                    showBadge,
                    false,
                    { onNavigate(entry.type) },
                    if (isAbout) "mine_about_update_dot" else null,
                )
            }
        }
    }
}
