/*
 * Converts repository timeline data into display models. The event name falls back to the brand
 * name, each group gets a date key plus localized date and weekday labels, and each item gets an
 * id, a short time label and combined stage text. Date parsing is strict, and any failure falls
 * back to the raw string or an empty label instead of throwing.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.data.repository.EventTimeline
import com.brivirio.billiard.core.data.repository.EventTimelineGroup
import com.brivirio.billiard.core.data.repository.EventTimelineItem
import java.text.SimpleDateFormat
import java.util.Locale

private const val TIMELINE_INPUT_DATE_PATTERN = "yyyy-MM-dd"

private const val TIMELINE_OUTPUT_DATE_PATTERN = "M月d日"

private const val TIMELINE_OUTPUT_WEEKDAY_PATTERN = "EEE"

private const val TIMELINE_CONTENT_SEPARATOR = " · "

private const val TIMELINE_TIME_LABEL_LENGTH = 5

private const val TIMELINE_DATE_FALLBACK = "—"

internal fun EventTimeline.toUiModel(): TournamentTimelineUiModel {
    val safeEventName = eventName.ifBlank { brandName }

    return TournamentTimelineUiModel(
        eventName = safeEventName,
        groups = groups.map { group -> group.toUiModel() },
    )
}

private fun EventTimelineGroup.toUiModel(): TournamentTimelineGroupUiModel {
    // A blank group date is taken from the group's first item. With no items, the key and labels
    // go through the blank-date fallbacks.
    val safeTimelineDate = timelineDate.ifBlank {
        items.firstOrNull()?.timelineDate.orEmpty()
    }
    return TournamentTimelineGroupUiModel(
        dateKey = safeTimelineDate,
        dateLabel = formatTimelineDateLabel(rawDate = safeTimelineDate),
        weekdayLabel = formatTimelineWeekdayLabel(rawDate = safeTimelineDate),
        items = items.map { item ->
            item.toUiModel()
        },
    )
}

private fun EventTimelineItem.toUiModel(): TournamentTimelineItemUiModel {
    return TournamentTimelineItemUiModel(
        id = id.ifBlank { "${timelineDate}_${startTime}${timelineName}" },
        timeLabel = formatTimelineTimeLabel(rawTime = startTime),
        contentText = buildTimelineContentText(
            stageName = stageName,
            timelineName = timelineName,
        ),
    )
}

private fun formatTimelineDateLabel(rawDate: String): String {
    if (rawDate.isBlank()) {
        return TIMELINE_DATE_FALLBACK
    }

    // New formatters are made on each call, so no SimpleDateFormat instance is shared across
    // threads. Non-lenient parsing rejects out-of-range values such as month 13, and the raw input
    // is then shown unchanged.
    return runCatching {
        val sourceFormatter = SimpleDateFormat(TIMELINE_INPUT_DATE_PATTERN, Locale.US).apply {
            isLenient = false
        }
        val targetFormatter = SimpleDateFormat(
            TIMELINE_OUTPUT_DATE_PATTERN,
            Locale.getDefault(),
        )
        targetFormatter.format(requireNotNull(sourceFormatter.parse(rawDate)))
    }.getOrElse {
        rawDate
    }
}

private fun formatTimelineWeekdayLabel(rawDate: String): String {
    if (rawDate.isBlank()) {
        return ""
    }

    // Uses the same strict parse as the date label, but a failure yields an empty weekday rather
    // than the raw text.
    return runCatching {
        val sourceFormatter = SimpleDateFormat(TIMELINE_INPUT_DATE_PATTERN, Locale.US).apply {
            isLenient = false
        }
        val targetFormatter = SimpleDateFormat(
            TIMELINE_OUTPUT_WEEKDAY_PATTERN,
            Locale.getDefault(),
        )
        targetFormatter.format(requireNotNull(sourceFormatter.parse(rawDate)))
    }.getOrElse {
        ""
    }
}

// Drops a leading date part and shortens "HH:mm:ss" to "HH:mm".
private fun formatTimelineTimeLabel(rawTime: String): String {
    // Only the first space splits the value. With no space, the trimmed input is kept whole.
    val normalized = rawTime.trim().substringAfter(' ', rawTime.trim())
    // Index 2 must be a colon, so "09:30:00" becomes "09:30" while "9:30:00" is returned
    // unchanged.
    return if (
        normalized.length >= TIMELINE_TIME_LABEL_LENGTH &&
        normalized[2] == ':'
    ) {
        normalized.take(TIMELINE_TIME_LABEL_LENGTH)
    } else {
        normalized
    }
}

private fun buildTimelineContentText(
    stageName: String,
    timelineName: String,
): String {
    if (stageName.isBlank()) {
        return timelineName
    }
    if (timelineName.isBlank()) {
        return stageName
    }
    // The substring check avoids repeating the stage: stage "A" with name "A final" gives "A
    // final", while stage "A" with name "B" gives "A · B".
    return if (timelineName.contains(stageName)) {
        timelineName
    } else {
        stageName + TIMELINE_CONTENT_SEPARATOR + timelineName
    }
}
