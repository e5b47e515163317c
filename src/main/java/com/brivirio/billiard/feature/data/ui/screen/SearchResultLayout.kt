/*
 * Shared sizes and colors for the search result screen's section gaps, filter chips, battle-type
 * labels, dividers and item chevrons.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object SearchResultLayout {
    val sectionGapHeight = 8.dp
    val selectedChipBackground = Color(0xFFE9F9F2)
    /**
     * Selected chip border, selected chip text and selected battle-type text all use this same
     * green.
     */
    val selectedChipBorder = Color(0xFF12B978)
    val selectedChipText = Color(0xFF12B978)
    val inactiveChipBorder = Color(0xFFE0E0E0)
    /**
     * Inactive chip text and inactive battle-type text share this gray.
     */
    val inactiveChipText = Color(0xFF999999)
    val selectedBattleTypeText = Color(0xFF12B978)
    val inactiveBattleTypeText = Color(0xFF999999)
    val battleDividerColor = Color(0xFFF1F1F1)
    val itemChevronWidth = 6.dp
    val itemChevronHeight = 8.dp
    val ItemChevronStrokeWidth = 1.dp
    const val AllSectionPreviewCount = 3
}
