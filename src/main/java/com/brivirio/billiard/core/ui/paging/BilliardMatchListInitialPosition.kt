/*
 * Scrolls a Compose lazy match list once to a starting row. The starting row is the first item of
 * today's date section, or else the nearest later date, or else the nearest earlier date. Within
 * today's section it picks the match whose time is closest to now. The composable derives the
 * target index from section sizes and dates, then waits until the list reports enough items and a
 * non-zero viewport before it scrolls. After two frames it jumps to the last item if the list
 * cannot scroll further and the target sits below the first visible row. In live mode it scrolls
 * to the top instead, and a saveable flag keyed on requestKey stops the positioning from
 * repeating.
 */
package com.brivirio.billiard.core.ui.paging

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlin.math.abs

private const val ISO_DATE_PATTERN = "yyyy-MM-dd"
private val FALLBACK_MATCH_ITEM_HEIGHT = 120.dp

@Composable
fun BilliardMatchListInitialPositionEffect(
    listState: LazyListState,
    sections: List<BilliardMatchListSectionPosition>,
    hasLoaded: Boolean,
    requestKey: Any = Unit,
    isLive: Boolean = false
) {
    // Today's date is captured only when requestKey changes, so the target stays fixed across
    // recompositions.
    val today = remember(requestKey) { currentIsoDate() }
    val density = LocalDensity.current
    val fallbackItemHeightPx = remember(density) {
        with(density) { FALLBACK_MATCH_ITEM_HEIGHT.roundToPx() }
    }
    val targetIndex = remember(sections, today) {
        billiardMatchListInitialItemIndex(sections, today)
    }
    // Being saveable, the flag survives configuration changes; a new requestKey gives a fresh
    // flag, so positioning runs again.
    val hasAppliedInitialPosition = rememberSaveable(requestKey) { mutableStateOf(false) }

    LaunchedEffect(hasLoaded, targetIndex, requestKey, fallbackItemHeightPx, isLive) {
        // When live mode has no target, clearing the flag makes every relaunch of this effect
        // scroll to the top again.
        if (isLive && targetIndex == null) {
            hasAppliedInitialPosition.value = false
        }
        if (isLive && !hasAppliedInitialPosition.value) {
            awaitMatchListReadyForInitialPosition(listState, minItemCount = 1)
            listState.scrollToItem(index = 0, scrollOffset = 0)
            hasAppliedInitialPosition.value = true
        } else if (hasLoaded && !hasAppliedInitialPosition.value) {
            // A null target means there is no non-empty section; the flag stays false, so a later
            // relaunch with a target can still apply.
            val target = targetIndex ?: return@LaunchedEffect
            // Index target exists only once the count reaches target + 1.
            awaitMatchListReadyForInitialPosition(listState, minItemCount = target + 1)
            val lastIndex = listState.layoutInfo.totalItemsCount - 1
            // If the list is empty, the position is marked as applied without scrolling.
            if (lastIndex < 0) {
                hasAppliedInitialPosition.value = true
                return@LaunchedEffect
            }
            // 当离底部的滚动空间（剩余条目 × 平均条高）小于可视区域高度时，
            // 直接定位到最后一项。
            val useBottomFallback = shouldScrollMatchListToLastItemByViewport(
                layoutInfo = listState.layoutInfo,
                targetIndex = target,
                fallbackItemHeightPx = fallbackItemHeightPx
            )
            when {
                useBottomFallback -> {
                    listState.scrollToItem(index = lastIndex, scrollOffset = 0)
                    hasAppliedInitialPosition.value = true
                }
                else -> {
                    // Without the two frames, canScrollForward and firstVisibleItemIndex could
                    // still reflect the layout from before the scroll.
                    listState.scrollToItem(index = target, scrollOffset = 0)
                    // 等待两帧，让布局稳定后再检查底部是否不足
                    withFrameNanos {}
                    withFrameNanos {}
                    if (
                        isBilliardMatchListBottomShortForTarget(
                            canScrollForward = listState.canScrollForward,
                            firstVisibleItemIndex = listState.firstVisibleItemIndex,
                            targetIndex = target
                        )
                    ) {
                        // The count is read again because items may have arrived during the waited
                        // frames.
                        val finalLastIndex = listState.layoutInfo.totalItemsCount - 1
                        if (finalLastIndex >= 0) {
                            listState.scrollToItem(index = finalLastIndex, scrollOffset = 0)
                        }
                    }
                    hasAppliedInitialPosition.value = true
                }
            }
        }
    }
}

/**
 * 判定“初定位到 [targetIndex] 后，距离底部的滚动空间是否不足一个可视区域”。
 *
 * 即“平均条高 × 剩余条目数 < 可视区域高度（扣除顶部内边距）”。
 */
fun shouldScrollMatchListToLastItemByViewport(
    viewportHeightPx: Int,
    beforeContentPaddingPx: Int,
    remainingItemCount: Int,
    averageItemHeightPx: Int
): Boolean {
    // Any non-positive input returns false, so no jump to the bottom happens.
    if (viewportHeightPx <= 0 || remainingItemCount <= 0 || averageItemHeightPx <= 0) return false
    // Example: viewport 1000, top padding 100, 3 remaining items of 200 gives 600 < 900, so the
    // result is true.
    val remainingScrollSpacePx = remainingItemCount * averageItemHeightPx
    val visibleContentHeightPx = (viewportHeightPx - beforeContentPaddingPx.coerceAtLeast(0))
        .coerceAtLeast(0)
    return remainingScrollSpacePx < visibleContentHeightPx
}

fun shouldScrollMatchListToLastItemByViewport(
    layoutInfo: LazyListLayoutInfo,
    targetIndex: Int,
    fallbackItemHeightPx: Int
): Boolean {
    val viewportHeightPx = layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset
    // The remaining count includes the target item itself.
    val remainingItemCount = layoutInfo.totalItemsCount - targetIndex
    // The average is taken over visible items with a positive size, truncated and kept at least 1;
    // the fallback height is used only when no such item exists.
    val averageItemHeightPx = layoutInfo.visibleItemsInfo
        .map { it.size }
        .filter { it > 0 }
        .takeIf { it.isNotEmpty() }
        ?.average()
        ?.toInt()
        ?.coerceAtLeast(1)
        ?: fallbackItemHeightPx.coerceAtLeast(1)
    return shouldScrollMatchListToLastItemByViewport(
        viewportHeightPx = viewportHeightPx,
        beforeContentPaddingPx = layoutInfo.beforeContentPadding,
        remainingItemCount = remainingItemCount,
        averageItemHeightPx = averageItemHeightPx
    )
}

/**
 * 等到列表层已经拿到可用的总条目数与真实可视区域尺寸，再允许发起“初定位”。
 */
private suspend fun awaitMatchListReadyForInitialPosition(listState: LazyListState, minItemCount: Int) {
    // These are two waits in sequence: first the item count must reach the minimum, then the
    // viewport height must become positive.
    snapshotFlow { listState.layoutInfo.totalItemsCount }
        .first { it >= minItemCount }
    snapshotFlow {
        val viewportHeightPx =
            listState.layoutInfo.viewportEndOffset - listState.layoutInfo.viewportStartOffset
        viewportHeightPx
    }.first { it > 0 }
}

fun billiardMatchListInitialItemIndex(
    sections: List<BilliardMatchListSectionPosition>,
    today: String,
    currentTimeMinutes: Int? = currentTimeMinutes()
): Int? {
    // Only non-empty sections can be chosen, but empty sections still count toward the offsets
    // below.
    val sectionOffsets = sections.mapIndexedNotNull { sectionIndex, section ->
        section.takeIf { it.itemCount > 0 }?.let { sectionIndex to it }
    }
    if (sectionOffsets.isEmpty()) return null
    // A null key for today skips the date search and falls back to the first non-empty section.
    val todaySortKey = isoDateSortKey(today)
    val candidateSections = sectionOffsets.mapNotNull { (sectionIndex, section) ->
        isoDateSortKey(section.dateKey)?.let { sectionIndex to it }
    }
    // An exact date match wins, then the earliest later date, then the latest earlier date.
    // Sections whose dates do not parse are skipped, and if none parse the first non-empty section
    // is used.
    val targetSectionIndex = todaySortKey?.let { todayKey ->
        candidateSections.firstOrNull { (_, sortKey) -> sortKey == todayKey }?.first
            ?: candidateSections.filter { (_, sortKey) -> sortKey > todayKey }
                .minByOrNull { (_, sortKey) -> sortKey }
                ?.first
            ?: candidateSections.filter { (_, sortKey) -> sortKey < todayKey }
                .maxByOrNull { (_, sortKey) -> sortKey }
                ?.first
    } ?: sectionOffsets.first().first

    // Each earlier section takes one header row plus its items. Example: sections of 3 and 2 items
    // with target section 1 give offset 4, then +1 for its header gives 5, plus the item offset.
    val targetOffset = sections.take(targetSectionIndex).sumOf { section ->
        1 + section.itemCount.coerceAtLeast(0)
    }
    val itemOffset = sectionItemOffset(
        section = sections[targetSectionIndex],
        isTodaySection = sections[targetSectionIndex].dateKey == today,
        currentTimeMinutes = currentTimeMinutes
    )
    return targetOffset + 1 + itemOffset
}

private fun sectionItemOffset(
    section: BilliardMatchListSectionPosition,
    isTodaySection: Boolean,
    currentTimeMinutes: Int?
): Int {
    if (!isTodaySection || section.matchTimes.isEmpty() || currentTimeMinutes == null) return 0
    var bestOffset = 0
    var bestDistance = Int.MAX_VALUE
    section.matchTimes.forEachIndexed { index, rawTime ->
        val minutes = parseTimeMinutes(rawTime) ?: return@forEachIndexed
        val distance = abs(minutes - currentTimeMinutes)
        // Because the comparison is strict, ties keep the earliest index. Example: at 840 minutes,
        // times 13:30 (810) and 14:30 (870) are both 30 away, so index 0 is kept.
        if (distance < bestDistance) {
            bestDistance = distance
            bestOffset = index
        }
    }
    return bestOffset
}

private fun parseTimeMinutes(rawTime: String): Int? {
    // Parts after the minutes, such as seconds, are ignored; "9:05" gives 545.
    val parts = rawTime.trim().split(":")
    if (parts.size < 2) return null
    val hour = parts[0].toIntOrNull() ?: return null
    val minute = parts[1].toIntOrNull() ?: return null
    if (hour !in 0..23 || minute !in 0..59) return null
    return hour * 60 + minute
}

private fun currentTimeMinutes(): Int {
    val calendar = Calendar.getInstance()
    return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
}

private fun isoDateSortKey(value: String): Int? {
    val parts = value.split("-")
    if (parts.size != 3) return null
    val year = parts[0].toIntOrNull() ?: return null
    val month = parts[1].toIntOrNull() ?: return null
    val day = parts[2].toIntOrNull() ?: return null
    // Because the calendar is non-lenient, calendar.time throws for out-of-range fields such as
    // month 13 or day 31 in a 30-day month, and runCatching turns that into null.
    val calendar = Calendar.getInstance().apply {
        isLenient = false
        clear()
    }
    calendar.set(year, month - 1, day)
    runCatching { calendar.time }.getOrNull() ?: return null
    // Packing the date as year·10000 + month·100 + day makes numeric order match date order.
    return year * 10_000 + month * 100 + day
}

private fun currentIsoDate(): String {
    // Locale.US keeps the digits ASCII so the result compares equal to section date keys in that
    // form.
    return SimpleDateFormat(ISO_DATE_PATTERN, Locale.US).format(Date())
}

fun isBilliardMatchListBottomShortForTarget(
    canScrollForward: Boolean,
    firstVisibleItemIndex: Int,
    targetIndex: Int
): Boolean {
    // This is true when the list has reached its end before the target could become the first
    // visible row.
    return !canScrollForward && firstVisibleItemIndex < targetIndex
}
