/*
 * Builds the kickoff label by trying to parse a date-time from the start time, then from the
 * schedule text, and otherwise falling back to raw schedule text. Parsing checks field ranges,
 * finds the weekday with a strict calendar and formats date and time into separate strings.
 */
@file:JvmName("MatchKickoffLabelKt")

package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

internal fun formatMatchKickoffLabel(
    startTime: String,
    scheduleText: String = "",
    scheduleTime: String = "",
): MatchKickoffLabel {
    val fromStart = parseKickoffLabel(startTime)
    if (fromStart != null) return fromStart

    val fromSchedule = parseKickoffLabel(scheduleText)
    if (fromSchedule != null) return fromSchedule

    // Neither input parsed, so the trimmed schedule text, or the schedule time when that is blank,
    // goes into dateText and timeText stays empty; if both are blank the label is blank.
    return MatchKickoffLabel(
        dateText = scheduleText.trim().ifBlank { scheduleTime.trim() },
    )
}

private fun parseKickoffLabel(raw: String): MatchKickoffLabel? {
    // find rather than a full match, so text around the date-time is allowed and trailing seconds
    // are ignored.
    val match = KICKOFF_DATE_TIME.find(raw.trim()) ?: return null
    val year = match.groupValues[1].toIntOrNull() ?: return null
    val month = match.groupValues[2].toIntOrNull() ?: return null
    val day = match.groupValues[3].toIntOrNull() ?: return null
    val hour = match.groupValues[4].toIntOrNull() ?: return null
    val minute = match.groupValues[5].toIntOrNull() ?: return null
    // Day is not range-checked here; the non-lenient calendar throws for a day like 02-30 when
    // queried, and runCatching turns that into null.
    if (month !in 1..12 || hour !in 0..23 || minute !in 0..59) return null

    val calendar = Calendar.getInstance(Locale.CHINA).apply {
        isLenient = false
        clear()
        set(Calendar.YEAR, year)
        set(Calendar.MONTH, month - 1)
        set(Calendar.DAY_OF_MONTH, day)
    }
    val weekday = runCatching { calendar.get(Calendar.DAY_OF_WEEK) }.getOrNull() ?: return null
    // Weekday names are indexed 1 to 7, and index 0 holds an empty string, so an empty result
    // means no usable name.
    val weekdayText = DateFormatSymbols.getInstance(Locale.CHINA)
        .weekdays
        .getOrElse(weekday) { "" }
    if (weekdayText.isEmpty()) return null

    // Locale.US keeps digits ASCII; "2026-05-03 19:30" gives "05-03星期日 ·" and "19:30".
    return MatchKickoffLabel(
        dateText = String.format(Locale.US, "%02d-%02d%s ·", month, day, weekdayText),
        timeText = String.format(Locale.US, "%02d:%02d", hour, minute),
    )
}

private val KICKOFF_DATE_TIME = Regex("""(\d{4})-(\d{2})-(\d{2})[ T](\d{2}):(\d{2})""")
