/*
 * One display-ready row comparing two players: a label resource, both values as text, and which
 * side to highlight.
 */
package com.brivirio.billiard.feature.match.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.data.repository.MatchStatHighlight

data class MatchPlayerStatUiRow(
    val id: String,
    @StringRes val labelResId: Int,
    val leftValue: String,
    val rightValue: String,
    val highlight: MatchStatHighlight = MatchStatHighlight.None,
)
