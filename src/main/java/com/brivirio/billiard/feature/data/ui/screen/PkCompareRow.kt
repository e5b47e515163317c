/*
 * Holds one comparison row: display text for each side, plus raw numbers kept apart from that
 * text.
 */
package com.brivirio.billiard.feature.data.ui.screen

internal data class PkCompareRow(
    val label: String,
    val leftValue: String,
    val rightValue: String,
    val leftRaw: Double,
    val rightRaw: Double,
)
