/*
 * Text for a list item's date: day is required, month may be null.
 */
package com.brivirio.billiard.feature.data.ui.vm

internal data class TournamentListDateText(
    val monthValue: String?,
    val dayValue: String,
)
