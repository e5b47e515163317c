/*
 * Turns a yyyy-MM-dd match date into a list header model. parseIsoDate checks the string strictly.
 * The relative label comes from comparing the raw string with today and with the day before today,
 * and the weekday name comes from the given locale.
 */
package com.brivirio.billiard.core.ui.format

import com.brivirio.billiard.core.ui.component.BilliardMatchDateHeaderUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchRelativeDate
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private const val ISO_DATE_PATTERN = "yyyy-MM-dd"

/** 将 ISO 赛事日期转换为列表头展示模型，非法或不存在的日期返回 Unknown。 */
fun buildBilliardMatchDateHeaderUiModel(
    rawDate: String,
    today: String,
    locale: Locale = Locale.getDefault(),
): BilliardMatchDateHeaderUiModel {
    // Any string that parseIsoDate rejects, including an empty one, gives Unknown with empty
    // texts.
    val parsedDate = parseIsoDate(rawDate) ?: return BilliardMatchDateHeaderUiModel(
        dateText = "",
        relativeDate = BilliardMatchRelativeDate.Unknown,
        weekDayText = "",
    )
    // Matching is by exact string, so a valid but unpadded date never becomes Today or Yesterday.
    val relativeDate = when (rawDate) {
        today -> BilliardMatchRelativeDate.Today
        previousIsoDate(today) -> BilliardMatchRelativeDate.Yesterday
        else -> BilliardMatchRelativeDate.None
    }
    return BilliardMatchDateHeaderUiModel(
        dateText = rawDate,
        relativeDate = relativeDate,
        weekDayText = parsedDate.toWeekDay(locale),
    )
}

private fun parseIsoDate(rawDate: String): ParsedDate? {
    val parts = rawDate.split("-")
    if (parts.size != 3) return null
    val year = parts[0].toIntOrNull() ?: return null
    val month = parts[1].toIntOrNull() ?: return null
    val day = parts[2].toIntOrNull() ?: return null
    val calendar = Calendar.getInstance().apply {
        isLenient = false
        clear()
        set(year, month - 1, day)
    }
    // With lenient off, reading time throws for fields such as month 13 or day 31 in a 30-day
    // month, and runCatching maps that to null.
    return runCatching { calendar.time }.getOrNull()?.let {
        ParsedDate(year = year, month = month, day = day)
    }
}

private fun previousIsoDate(today: String): String {
    val parsedDate = parseIsoDate(today) ?: return ""
    val calendar = Calendar.getInstance().apply {
        clear()
        set(parsedDate.year, parsedDate.month - 1, parsedDate.day)
        // A lenient add rolls across months and years, so day 1 becomes the previous month's last
        // day.
        add(Calendar.DAY_OF_MONTH, -1)
    }
    return SimpleDateFormat(ISO_DATE_PATTERN, Locale.US).format(calendar.time)
}

private fun ParsedDate.toWeekDay(locale: Locale): String {
    val weekday = Calendar.getInstance().apply {
        clear()
        set(year, month - 1, day)
    }.get(Calendar.DAY_OF_WEEK)
    // DAY_OF_WEEK runs from 1 (Sunday) to 7, which matches the indexes of the weekdays array.
    return DateFormatSymbols.getInstance(locale).weekdays.getOrNull(weekday).orEmpty()
}

private data class ParsedDate(val year: Int, val month: Int, val day: Int)
