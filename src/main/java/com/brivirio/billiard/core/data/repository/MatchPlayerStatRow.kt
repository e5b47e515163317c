/*
 * One labelled row with left and right values as strings; highlight defaults to None.
 */
package com.brivirio.billiard.core.data.repository

data class MatchPlayerStatRow(
    val id: String,
    val label: String,
    val leftValue: String,
    val rightValue: String,
    val highlight: MatchStatHighlight = MatchStatHighlight.None
)
