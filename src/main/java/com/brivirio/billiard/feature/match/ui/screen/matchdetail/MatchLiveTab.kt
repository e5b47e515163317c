/*
 * Renders the live tab of a match detail screen, switching on the match status between a static
 * not-started placeholder and a scrolling live view. The live view is a single lazy list whose
 * items are built from two inputs: the match detail, which supplies the player header and the
 * progress stats, and a paged timeline state, which decides whether the list ends in a loading,
 * error, empty or pending item or in the event rows plus a paging footer. Scrolling near the end
 * can ask the caller for more events through the load-more effect, while retries go back to the
 * caller's callbacks. The previews render the live content with sample data and no-op callbacks.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchLiveEvent
import com.brivirio.billiard.core.data.repository.MatchProgressStat
import com.brivirio.billiard.core.data.repository.MatchProgressStatType
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.match.R

/**
 * 比赛详情「比赛直播」Tab：未开赛展示占位；进行中/已结束展示分栏比分头、数据进展与直播事件流。
 *
 * - 单一 [LazyColumn] 承载全文（含分栏比分头）
 * - 直播事件经 [PagedListUiState] 驱动加载更多
 */
@Composable
fun MatchLivePanel(
    modifier: Modifier = Modifier,
    detail: MatchDetail,
    timelineState: PagedListUiState<MatchLiveEvent>,
    onLoadMore: () -> Unit,
    onRetryInitial: () -> Unit,
    onRetryLoadMore: () -> Unit,
) {
    Surface(
        modifier = modifier,
        color = BilliardTheme.colors.surface,
    ) {
        // Only the Upcoming status shows the placeholder; every other status, including finished
        // matches, goes to the live content, so the timeline callbacks are wired up only on that
        // branch.
        if (detail.status == MatchStatus.Upcoming) {
            // The placeholder has a fixed height, so the vertical scroll lets it stay reachable
            // when the available height is smaller than that.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                contentAlignment = Alignment.TopStart,
            ) {
                UpcomingPlaceholder(detail)
            }
        } else {
            ActiveMatchLiveContent(
                detail = detail,
                state = timelineState,
                onLoadMore = onLoadMore,
                onRetryInitial = onRetryInitial,
                onRetryLoadMore = onRetryLoadMore,
            )
        }
    }
}

@Composable
private fun UpcomingPlaceholder(detail: MatchDetail) {
    // The fixed column height keeps the placeholder the same size whatever text fits, with content
    // stacked from the top and centred horizontally.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(MatchLiveLayout.upcomingHeight)
            .padding(top = BilliardTheme.dimens.spacingExtraLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        UpcomingClockIcon()
        Text(
            text = stringResource(R.string.match_detail_upcoming_title),
            modifier = Modifier.padding(top = BilliardTheme.dimens.spacingMedium),
            style = BilliardTheme.typography.subtitle1.copy(fontWeight = FontWeight.Medium),
            color = MatchDetailTokens.primaryColor,
            textAlign = TextAlign.Center,
        )
        // A blank or whitespace-only schedule text falls back to the pending-time string, so the
        // hint never formats an empty time into its template.
        val scheduleHint = detail.scheduleText.ifBlank {
            stringResource(R.string.match_detail_time_pending)
        }
        // The hint is forced to one line and ellipsized, so a long schedule string is cut off
        // rather than pushing the description down.
        Text(
            text = stringResource(R.string.match_detail_upcoming_hint, scheduleHint),
            modifier = Modifier.padding(top = BilliardTheme.dimens.spacingExtraSmall),
            style = BilliardTheme.typography.subtitle1.copy(fontWeight = FontWeight.ExtraBold).asSingleLine(),
            color = MatchDetailTokens.brandGreen,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = stringResource(R.string.match_detail_upcoming_desc),
            modifier = Modifier.padding(top = BilliardTheme.dimens.spacingSmall),
            style = BilliardTheme.typography.caption,
            color = BilliardTheme.colors.secondaryText,
            textAlign = TextAlign.Center,
        )
    }
}

/** 时钟图标：圆形表盘加指向上方与右侧的两根指针。 */
@Composable
private fun UpcomingClockIcon() {
    val stroke = MatchDetailTokens.brandGreen
    // The clock is drawn in pixels inside a canvas sized by the layout token, with stroke and hand
    // lengths converted from dp so it scales with screen density.
    Canvas(
        modifier = Modifier.size(MatchLiveLayout.upcomingIconSize),
    ) {
        val strokeWidth = 3.dp.toPx()
        // The radius subtracts the stroke width so the stroke, which is centred on the circle's
        // path, stays inside the canvas: with a 40px canvas and a 6px stroke, the radius is 17px
        // and the outer edge reaches exactly 20px from the centre.
        drawCircle(
            color = stroke,
            radius = (size.minDimension - strokeWidth) / 2f,
            style = Stroke(strokeWidth),
        )
        val center = Offset(size.width / 2f, size.height / 2f)
        // One hand points straight up, 8dp long, from the canvas centre.
        drawLine(
            color = stroke,
            start = center,
            end = Offset(center.x, center.y - 8.dp.toPx()),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round,
        )
        // The second hand is 7dp long and points to the right; round caps soften both hand ends
        // and the shared centre point.
        drawLine(
            color = stroke,
            start = center,
            end = Offset(center.x + 7.dp.toPx(), center.y),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round,
        )
    }
}

/**
 * 进行中/已结束内容区。
 *
 * 单一 [LazyColumn] 承载「分栏比分头、数据进展、时间线标题、直播事件」；
 * Loading/Error/Empty/Pending 各以单个 item 展示。
 * 已有数据时在列表末尾展示 [PaginatedLazyColumnFooter] 的加载更多状态。
 */
@Composable
private fun ActiveMatchLiveContent(
    detail: MatchDetail,
    state: PagedListUiState<MatchLiveEvent>,
    onLoadMore: () -> Unit,
    onRetryInitial: () -> Unit,
    onRetryLoadMore: () -> Unit,
) {
    // The list state is shared between the lazy column and the load-more effect, so the effect
    // sees the same scroll position the user does.
    val listState = rememberLazyListState()
    val hasTimelineItems = state.items.isNotEmpty()
    // The load-more effect exists only once at least one event is loaded, so an empty or
    // still-loading first page can never trigger a load-more request.
    if (hasTimelineItems) {
        // Load-more is disabled at the end of the data, while a request is in flight, and while a
        // load-more error is present; in the error case, loading resumes through the footer's
        // retry callback. The request key is the match id.
        PagedLazyListLoadMoreEffect(
            listState = listState,
            requestKey = detail.id,
            enabled = !state.isEndReached &&
                !state.isLoadingMore &&
                state.loadMoreError == null,
            onLoadMore = onLoadMore,
        )
    }

    LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
        // The header item is always present, even when the timeline fails or is empty, so the
        // players stay visible above any status item.
        item(key = "match_live_players_header", contentType = "match_live_header") {
            Column(horizontalAlignment = Alignment.Start) {
                PlayerStatsHeaderRow(
                    leftName = detail.leftPlayer.name,
                    leftEnglishName = detail.leftPlayer.shortName.uppercase(),
                    rightName = detail.rightPlayer.name,
                    rightEnglishName = detail.rightPlayer.shortName.uppercase(),
                )
                MatchTableDivider()
            }
        }

        // The progress item is skipped entirely when there are no stats, and the timeline title
        // checks the same condition to decide whether to draw its separator band.
        if (detail.progressStats.isNotEmpty()) {
            item(key = "match_live_progress", contentType = "match_live_progress") {
                MatchProgressSection(detail.progressStats)
            }
        }

        // 首屏尚未有任何结果（未加载过、无错误、无数据）时同样视为加载中
        val showTimelineLoading =
            state.isInitialLoading || (state.pageNum < 1 && state.initialError == null && !hasTimelineItems)

        // The branches are checked in order, and only the first match adds items. Initial loading
        // therefore wins over everything else, and an initial error or empty result is shown only
        // when no events are already loaded.
        when {
            showTimelineLoading -> item(key = "match_live_timeline_loading", contentType = "match_live_status") {
                matchLiveLoadingItem.invoke(this)
            }

            // The error item fills the parent list's maximum height, so the error content takes up
            // the viewport below the header instead of collapsing to its own size.
            state.initialError != null && !hasTimelineItems -> item(
                key = "match_live_timeline_error",
                contentType = "match_live_status",
            ) {
                BilliardErrorContent(
                    error = state.initialError,
                    onRetry = onRetryInitial,
                    modifier = Modifier.fillParentMaxHeight(),
                    backgroundColor = BilliardTheme.colors.surface,
                )
            }

            state.isEmptySuccess -> item(key = "match_live_timeline_empty", contentType = "match_live_status") {
                matchLiveEmptyItem.invoke(this)
            }

            // The title, each event row and the footer are added only in this branch, so they
            // appear only while the list holds events.
            hasTimelineItems -> {
                item(key = "match_live_timeline_title", contentType = "match_live_title") {
                    Column(horizontalAlignment = Alignment.Start) {
                        // The spacer and the grey band separate the timeline from the progress
                        // section; when no progress section was added, the title follows the
                        // header directly.
                        if (detail.progressStats.isNotEmpty()) {
                            Spacer(Modifier.height(BilliardTheme.dimens.spacingMedium))
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .height(BilliardTheme.dimens.spacingSmall)
                                    .background(BilliardTheme.colors.divider),
                            )
                        }
                        LiveTimelineTitle()
                    }
                }

                // Event keys come from event ids, and lazy list keys must be unique, so two events
                // with the same id in one page list would fail at composition. Only the first row
                // is flagged so it can hide the rail segment above its dot.
                items(
                    count = state.items.size,
                    key = { index -> state.items[index].id },
                    contentType = { "match_live_event" },
                ) { index ->
                    TimelineEventRow(
                        event = state.items[index],
                        isFirst = index == 0,
                    )
                }

                // The footer receives hasItems as true because this branch only runs when items
                // exist. It shows the end state only after at least one page has been loaded.
                item(key = "match_live_timeline_footer", contentType = "paging_footer") {
                    PaginatedLazyColumnFooter(
                        isLoadingMore = state.isLoadingMore,
                        loadMoreError = state.loadMoreError,
                        isEndReached = state.isEndReached && state.pageNum >= 1,
                        hasItems = true,
                        onRetry = onRetryLoadMore,
                    )
                }
            }

            else ->
                item(key = "match_live_timeline_pending", contentType = "match_live_status") {
                    // This branch covers states that match none of the cases above, such as a page
                    // already loaded with no items, no initial error and no empty-success flag. It
                    // shows a loading-more item rather than leaving the timeline area blank.
                    matchLiveLoadingMoreItem.invoke(this)
                }
        }
    }
}

@Composable
private fun MatchProgressSection(stats: List<MatchProgressStat>) {
    // The section height is fixed by a layout token, and at most the configured row count of stats
    // is drawn, so extra stats are dropped instead of growing the section.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(MatchLiveLayout.progressSectionHeight),
        horizontalAlignment = Alignment.Start,
    ) {
        stats.take(MatchLiveLayout.progressRowCount).forEach { stat ->
            MatchProgressRow(stat)
        }
    }
}

@Composable
private fun MatchProgressRow(stat: MatchProgressStat) {
    val leftValue = stat.leftValue
    val rightValue = stat.rightValue
    // The total is raised to at least 1 so the division never divides by zero. For example, 3 and
    // 1 give a total of 4, a left fraction of 0.75 and a right fraction of 0.25, while 0 and 0
    // give a total of 1 and a left fraction of 0.
    val total = (leftValue + rightValue).coerceAtLeast(1)
    val leftFraction = leftValue.toFloat() / total.toFloat()
    val rightFraction = 1f - leftFraction

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(MatchLiveLayout.progressRowHeight),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(stat.type.labelResId()),
            modifier = Modifier
                .padding(top = MatchLiveLayout.progressLabelTop)
                .fillMaxWidth(),
            style = BilliardTheme.typography.body1.asSingleLine(),
            color = BilliardPalette.color12B978,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = MatchLiveLayout.contentInset,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(MatchLiveLayout.progressValueGap),
        ) {
            Text(
                text = leftValue.toString(),
                modifier = Modifier,
                style = BilliardTheme.typography.subtitle700.asSingleLine(),
                color = Color.Black,
                maxLines = 1,
            )
            // The track takes all width left over between the two value labels, and the coloured
            // segments inside split that width by weight.
            Box(
                Modifier
                    .weight(1f)
                    .height(MatchLiveLayout.progressBarHeight)
                    .background(MatchDetailTokens.progressBarTrack),
            ) {
                Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
                    // When both values are zero, the split would be 0 to 1 and paint the whole bar
                    // in the right colour, so a neutral grey fill is used instead.
                    if (leftValue == 0 && rightValue == 0) {
                        Box(
                            Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .background(BilliardPalette.colorF3F3F3),
                        )
                    } else {
                        // Each segment is added only for a positive fraction, because Compose
                        // rejects a weight that is zero or less. When one side is zero, the other
                        // segment fills the whole bar.
                        if (leftFraction > 0f) {
                            Box(
                                Modifier
                                    .weight(leftFraction)
                                    .fillMaxHeight()
                                    .background(BilliardPalette.color12B978),
                            )
                        }
                        if (rightFraction > 0f) {
                            Box(
                                Modifier
                                    .weight(rightFraction)
                                    .fillMaxHeight()
                                    .background(MatchDetailTokens.statValueRight),
                            )
                        }
                    }
                }
            }
            Text(
                text = rightValue.toString(),
                modifier = Modifier,
                style = BilliardTheme.typography.subtitle700.asSingleLine(),
                color = Color.Black,
                textAlign = TextAlign.End,
                maxLines = 1,
            )
        }
    }
}

/**
 * The when expression must cover every stat type, so adding a new type fails to compile until a
 * label string is mapped here.
 */
private fun MatchProgressStatType.labelResId(): Int = when (this) {
    MatchProgressStatType.BreakAndRun -> R.string.match_detail_stats_break_run
    MatchProgressStatType.RunOut -> R.string.match_detail_stats_run_out
    MatchProgressStatType.BigGold -> R.string.match_detail_stat_big_gold
    MatchProgressStatType.SmallGold -> R.string.match_detail_stat_small_gold
}

@Composable
private fun LiveTimelineTitle() {
    // Padding is applied before the height, so the box occupies the title height plus 24dp of
    // bottom space.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 24.dp)
            .height(MatchLiveLayout.timelineTitleHeight),
        contentAlignment = Alignment.TopStart,
    ) {
        // The offset moves the text to the content inset and top position without changing the
        // box's measured size.
        Text(
            text = stringResource(R.string.match_detail_live_timeline),
            modifier = Modifier.offset(
                x = MatchLiveLayout.contentInset,
                y = MatchLiveLayout.timelineTitleTop,
            ),
            style = BilliardTheme.typography.body0.asSingleLine(),
            color = MatchDetailTokens.primaryColor,
        )
    }
}

@Composable
private fun TimelineEventRow(
    event: MatchLiveEvent,
    isFirst: Boolean,
) {
    val timeColor = MatchDetailTokens.timelineAccent

    // Each row has a fixed height, so the rail's bottom segment always reaches the row's bottom
    // edge and meets the next row's top segment, forming a continuous line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(MatchLiveLayout.timelineRowHeight)
            .padding(horizontal = MatchLiveLayout.contentInset),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = event.time,
            modifier = Modifier
                .width(MatchLiveLayout.timelineTimeWidth)
                .padding(top = MatchLiveLayout.timelineTimeTop),
            style = BilliardTheme.typography.subtitle2.copy(fontWeight = FontWeight.Medium).asSingleLine(),
            color = timeColor,
            maxLines = 1,
        )
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .width(MatchLiveLayout.timelineRailWidth),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The top rail segment keeps its size on the first row but has no background, so the
            // line appears to start at the first dot while the dots in all rows stay aligned.
            Box(
                Modifier
                    .width(MatchLiveLayout.timelineLineWidth)
                    .height(MatchLiveLayout.timelineDotTop)
                    .then(
                        if (isFirst) Modifier
                        else Modifier.background(BilliardPalette.gray300),
                    ),
            )
            // The dot is a circle filled with the surface colour and outlined in the rail grey, so
            // the line looks broken around it.
            Surface(
                modifier = Modifier.size(MatchLiveLayout.timelineDotSize),
                shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
                color = BilliardTheme.colors.surface,
                border = BorderStroke(MatchLiveLayout.timelineDotStroke, BilliardPalette.gray300),
            ) {}
            // The bottom segment takes the rest of the rail's height through its weight, running
            // from the dot to the bottom of the row.
            Box(
                Modifier
                    .weight(1f)
                    .width(MatchLiveLayout.timelineLineWidth)
                    .background(BilliardPalette.gray300),
            )
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(top = MatchLiveLayout.timelineTitleRowTop),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = event.title,
                style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Medium).asSingleLine(),
                color = MatchDetailTokens.primaryColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The description line and its top spacing are added only for non-blank text, and the
            // text is cut to two lines with an ellipsis to fit the fixed row height.
            if (event.description.isNotBlank()) {
                Text(
                    text = event.description,
                    modifier = Modifier.padding(top = BilliardTheme.dimens.spacingExtraSmall),
                    style = BilliardTheme.typography.caption,
                    color = BilliardPalette.gray999,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

// region Previews

@Preview(name = "比赛直播 Tab-进行中", showBackground = true, widthDp = 375, heightDp = 720)
@Composable
private fun PreviewActiveMatchLiveContentSuccess() {
    // The sample detail and the filled timeline come from the preview data object, so this preview
    // shows the branch where events are loaded.
    PreviewActiveMatchLiveContent(
        detail = MatchLivePreviewData.detail(),
        state = MatchLivePreviewData.filledTimeline(),
    )
}

@Composable
private fun PreviewActiveMatchLiveContent(
    detail: MatchDetail,
    state: PagedListUiState<MatchLiveEvent>,
) {
    // The preview calls the live content directly, skipping the panel's status check, and wraps it
    // in the theme and a surface so the theme tokens and background resolve as they do at runtime.
    BilliardTheme {
        androidx.compose.material3.Surface(
            modifier = Modifier.fillMaxSize(),
            color = BilliardTheme.colors.surface,
        ) {
            ActiveMatchLiveContent(
                detail = detail,
                state = state,
                onLoadMore = {},
                onRetryInitial = {},
                onRetryLoadMore = {},
            )
        }
    }
}

// endregion
