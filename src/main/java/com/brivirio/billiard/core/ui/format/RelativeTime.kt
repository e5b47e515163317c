/*
 * Holds elapsed time as whole counts, while Raw carries the unparsed input that relativeTimeText
 * shows unchanged.
 */
package com.brivirio.billiard.core.ui.format

/** 与展示无关的相对时间状态，由 UI 层格式化为文案。 */
sealed interface RelativeTime {
    data object JustNow : RelativeTime
    data class MinutesAgo(val value: Long) : RelativeTime
    data class HoursAgo(val value: Long) : RelativeTime
    data class DaysAgo(val value: Long) : RelativeTime
    data class Raw(val value: String) : RelativeTime
}
