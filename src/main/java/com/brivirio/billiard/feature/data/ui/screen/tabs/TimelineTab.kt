/*
 * Renders a tournament schedule tab from a TournamentTimelineUiState, showing a loading view, an
 * error view with retry, an empty message, or a scrolling list of date groups. TimelineTab picks
 * which one to show. In the content case, a header with the section title and optional event name
 * sits above a weighted area, so the list or the empty message fills the remaining height. Each
 * group is drawn by TimelineGroupCard as a rounded card: a header with an indicator bar, date and
 * weekday, then one row per item. All data arrives through parameters, and retry is handed back to
 * the caller through onRetry.
 */
package com.brivirio.billiard.feature.data.ui.screen.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.TournamentTimelineGroupUiModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentTimelineItemUiModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentTimelineUiState

/**
 * 赛程 Tab。
 * 使用分组后的 LazyColumn 展示时间轴数据。
 */
@Composable
fun TimelineTab(
    state: TournamentTimelineUiState,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The order of checks matters: isLoading is tested first, so a state that is loading and also
    // carries an error shows only the loading view.
    when {
        state.isLoading -> BilliardLoadingContent(modifier = modifier)
        // The caller's modifier is passed through so the error view takes the same place in the
        // parent layout as the other branches.
        state.error != null -> BilliardErrorContent(
            error = state.error,
            onRetry = onRetry,
            modifier = modifier
        )
        else -> Column(modifier = modifier.fillMaxSize()) {
            // The header is drawn for both the empty and the non-empty case, so the event name
            // stays visible above the empty message.
            TimelineHeader(eventName = state.timeline.eventName)
            // Emptiness comes from the state's own isEmpty flag rather than from checking groups
            // here.
            if (state.isEmpty) {
                BilliardEmptyContent(
                    message = stringResource(R.string.data_tournament_timeline_empty),
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                )
            } else {
                // weight(1f) gives the list whatever height the header leaves, which keeps the
                // LazyColumn bounded so it can scroll inside the Column.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentPadding = PaddingValues(bottom = BilliardTheme.dimens.spacingLarge),
                    verticalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingLarge)
                ) {
                    // dateKey serves as the lazy item key, so each group must have a distinct
                    // dateKey; LazyColumn rejects duplicate keys at runtime.
                    items(
                        items = state.timeline.groups,
                        key = { it.dateKey }
                    ) { group ->
                        TimelineGroupCard(group = group)
                    }
                }
            }
        }
    }
}

/**
 * Shows a one-line section title, then adds a spacer and the event name only when eventName has
 * non-whitespace characters, so a blank name leaves just the title.
 */
@Composable
private fun TimelineHeader(eventName: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = BilliardTheme.dimens.spacingLarge)
            .padding(top = BilliardTheme.dimens.spacingLarge, bottom = BilliardTheme.dimens.spacingMedium)
    ) {
        Text(
            text = stringResource(R.string.data_tournament_timeline_section_title),
            style = BilliardTheme.typography.caption.asSingleLine(),
            color = Color(0xFF666666),
            maxLines = 1
        )
        if (eventName.isNotBlank()) {
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
            Text(
                text = eventName,
                style = BilliardTheme.typography.titleModule,
                color = Color(0xFF000000)
            )
        }
    }
}

/**
 * 赛程日期分组卡片。
 */
@Composable
internal fun TimelineGroupCard(group: TournamentTimelineGroupUiModel) {
    // The same shape is used for the background and the clip, so the card's fill and its clipped
    // children share the same rounded corners.
    val cardShape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
    // Padding comes before background, so the card fill is inset from the screen edges; clip comes
    // last, so the header's own background is cut to the rounded corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("tournament_timeline_group")
            .padding(horizontal = BilliardTheme.dimens.spacingLarge)
            .background(BilliardTheme.colors.cardBackground, cardShape)
            .clip(cardShape)
    ) {
        TimelineGroupHeader(
            dateLabel = group.dateLabel,
            weekdayLabel = group.weekdayLabel
        )
        HorizontalDivider(color = TimelineTokens.rowDivider)
        // Dividers go only between rows: with index > 0, three items get two inner lines. An empty
        // items list leaves just the header and the full-width divider.
        group.items.forEachIndexed { index, item ->
            if (index > 0) {
                // Padding is applied before background here, so the thin line is inset from both
                // card edges, unlike the full-width divider under the header.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(TimelineLayout.dividerHeight)
                        .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                        .background(TimelineTokens.rowDivider)
                )
            }
            TimelineItemRow(item = item)
        }
    }
}

/**
 * Lays out a small rounded indicator bar, the bold date, and the weekday when it is present.
 */
@Composable
private fun TimelineGroupHeader(dateLabel: String, weekdayLabel: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TimelineTokens.cardHeaderBackground)
            .padding(horizontal = BilliardTheme.dimens.spacingLarge, vertical = BilliardTheme.dimens.spacingLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .width(TimelineLayout.indicatorWidth)
                .height(TimelineLayout.indicatorHeight)
                .clip(RoundedCornerShape(TimelineLayout.indicatorRadius))
                .background(Color(0xFF12B978))
        )
        Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingSmall))
        Text(
            text = dateLabel,
            style = BilliardTheme.typography.subtitle1.copy(fontWeight = FontWeight.Bold).asSingleLine(),
            color = Color(0xFF0E131F),
            maxLines = 1
        )
        // Only when the weekday is present does the weighted, end-aligned text push it to the
        // right edge; otherwise the row holds just the bar and the date.
        if (weekdayLabel.isNotBlank()) {
            Text(
                text = weekdayLabel,
                style = BilliardTheme.typography.body2.asSingleLine(),
                color = Color(0xFF999999),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.End,
                maxLines = 1
            )
        }
    }
}

/**
 * The time column has a fixed width so content lines up across rows. The content text takes the
 * remaining width via weight and, having no maxLines, wraps onto several lines.
 */
@Composable
private fun TimelineItemRow(item: TournamentTimelineItemUiModel) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = BilliardTheme.dimens.spacingLarge, vertical = BilliardTheme.dimens.spacingLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = item.timeLabel,
            style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold).asSingleLine(),
            color = Color(0xFF000000),
            modifier = Modifier.width(TimelineLayout.timeWidth),
            maxLines = 1
        )
        Text(
            text = item.contentText,
            style = BilliardTheme.typography.body1,
            color = Color(0xFF666666),
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Start
        )
    }
}
