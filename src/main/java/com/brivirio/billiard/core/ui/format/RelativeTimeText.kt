/*
 * Converts timestamps to relative-time labels. parseTimeMillis accepts epoch numbers or fixed date
 * patterns, relativeTime buckets the elapsed time into a RelativeTime, and relativeTimeText maps
 * that to string resources. The parsers live in a ThreadLocal because SimpleDateFormat is not
 * thread-safe.
 */
package com.brivirio.billiard.core.ui.format

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.brivirio.billiard.core.ui.R
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** 将时间字符串解析为相对时间状态，无法解析时原样保留。 */
fun relativeTime(rawTime: String, nowMillis: Long = System.currentTimeMillis()): RelativeTime {
    val target = parseTimeMillis(rawTime) ?: return RelativeTime.Raw(rawTime)
    // Future times count as zero elapsed and show as JustNow.
    val diff = if (target < nowMillis) nowMillis - target else 0L
    // A negative diff only arises when the subtraction overflows, and it is treated as the largest
    // gap.
    val safeDiff = if (diff < 0) Long.MAX_VALUE else diff
    return when {
        // For example, 90_000 ms is past one minute but under an hour, giving MinutesAgo(90_000 /
        // 60_000 = 1).
        safeDiff < MILLIS_PER_MINUTE -> RelativeTime.JustNow
        safeDiff < MILLIS_PER_HOUR ->
            RelativeTime.MinutesAgo((safeDiff / MILLIS_PER_MINUTE).coerceAtLeast(1))
        safeDiff < MILLIS_PER_DAY ->
            RelativeTime.HoursAgo((safeDiff / MILLIS_PER_HOUR).coerceAtLeast(1))
        else ->
            RelativeTime.DaysAgo((safeDiff / MILLIS_PER_DAY).coerceAtLeast(1))
    }
}

@Composable
fun relativeTimeText(time: RelativeTime): String = when (time) {
    RelativeTime.JustNow -> stringResource(R.string.common_time_just_now)
    is RelativeTime.MinutesAgo ->
        stringResource(R.string.common_time_minutes_ago, time.value)
    is RelativeTime.HoursAgo ->
        stringResource(R.string.common_time_hours_ago, time.value)
    is RelativeTime.DaysAgo -> when (time.value) {
        // Days are whole 24-hour spans, so 47 hours elapsed is DaysAgo(1) and uses the yesterday
        // string.
        1L -> stringResource(R.string.common_time_yesterday)
        2L -> stringResource(R.string.common_time_before_yesterday)
        else ->
            stringResource(R.string.common_time_days_ago, time.value)
    }
    is RelativeTime.Raw -> time.value
}

@Composable
fun relativeTimeText(rawTime: String, nowMillis: Long = System.currentTimeMillis()): String {
    // Keying on the minute rather than on nowMillis reuses the result within a minute and
    // recomputes it once the minute changes.
    val minuteBucket = nowMillis / MILLIS_PER_MINUTE
    val relativeTime = remember(rawTime, minuteBucket) {
        relativeTime(rawTime = rawTime, nowMillis = nowMillis)
    }
    return relativeTimeText(relativeTime)
}

private fun parseTimeMillis(rawTime: String): Long? {
    val raw = rawTime.trim().ifEmpty { return null }
    raw.toLongOrNull()?.let { numeric ->
        return if (numeric in -9_999_999_999L..9_999_999_999L) {
            numeric * 1000L
        } else {
            numeric
        }
    }
    return dateTimeFormatters.get().orEmpty().firstNotNullOfOrNull { formatter ->
        val position = ParsePosition(0)
        // The ParsePosition check requires the whole string to be consumed, so a pattern that
        // matches only a prefix is skipped and the next one is tried.
        formatter.parse(raw, position)?.takeIf { position.index == raw.length }?.time
    }
}

private val dateTimePatterns = listOf(
    "yyyy-MM-dd HH:mm:ss",
    "yyyy-MM-dd HH:mm",
    "yyyy/MM/dd HH:mm:ss",
    "yyyy/MM/dd HH:mm",
    "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
    "yyyy-MM-dd'T'HH:mm:ssXXX",
    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
    "yyyy-MM-dd'T'HH:mm:ss'Z'",
    "yyyy-MM-dd",
)

private val dateTimeFormatters = object : ThreadLocal<List<SimpleDateFormat>>() {
    override fun initialValue(): List<SimpleDateFormat> = dateTimePatterns.map { pattern ->
        SimpleDateFormat(pattern, Locale.US).apply {
            isLenient = false
            // 这些固定格式的 Z 表示 UTC，不能默认当作设备本地时区。
            if (pattern.endsWith("'Z'")) {
                timeZone = TimeZone.getTimeZone("UTC")
            }
        }
    }
}

private const val MILLIS_PER_MINUTE = 60_000L
private const val MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE
private const val MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR
