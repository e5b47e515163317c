/*
 * Bundles a match date header's formatted date, weekday text and relative-date category.
 */
package com.brivirio.billiard.core.ui.component

data class BilliardMatchDateHeaderUiModel(
    val dateText: String,
    val relativeDate: BilliardMatchRelativeDate,
    val weekDayText: String
)
