package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Selected chip border, chip text and battle-type text all share one green value, so change them
 * together to keep them matching.
 */
internal object SearchResultLayout {
    val SectionGapHeight = 8.dp
    val SelectedChipBackground = Color(0xFFE9F9F2)
    val SelectedChipBorder = Color(0xFF12B978)
    val SelectedChipText = Color(0xFF12B978)
    val InactiveChipBorder = Color(0xFFE0E0E0)
    val InactiveChipText = Color(0xFF999999)
    val SelectedBattleTypeText = Color(0xFF12B978)
    val InactiveBattleTypeText = Color(0xFF999999)
    val BattleDividerColor = Color(0xFFF1F1F1)
    val ItemChevronWidth = 6.dp
    val ItemChevronHeight = 8.dp
    val ItemChevronStrokeWidth = 1.dp
    const val AllSectionPreviewCount = 3
}
