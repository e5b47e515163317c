/*
 * Renders the two tabs of a player profile: per-game-type statistics, and personal information
 * with honors. PlayerStatsContent shows a sliding two-way filter, then picks a loading, error,
 * empty or stats body for the selected game type. The eight-ball and nine-ball builders turn radar
 * rates and career counts into display strings and scaled chart values, and both feed the shared
 * PlayerGameStatsPanel. PlayerInfoContent builds a keyed lazy list of basic fields, an optional
 * introduction and honor rows. Each scrollable body can be hooked to a parent's
 * NestedScrollConnection, and the caller can switch off user scrolling.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.PlayerEightBallRadar
import com.brivirio.billiard.core.data.repository.PlayerEightBallStats
import com.brivirio.billiard.core.data.repository.PlayerGameStats
import com.brivirio.billiard.core.data.repository.PlayerNineBallRadar
import com.brivirio.billiard.core.data.repository.PlayerNineBallStats
import com.brivirio.billiard.core.data.repository.PlayerProfile
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.RadarChart
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.PlayerGameType
import com.brivirio.billiard.feature.data.ui.vm.PlayerHonorUiItem
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToInt

/**
 * Shows the statistics tab: the game-type filter on top, then exactly one body chosen from
 * loading, error, empty and the per-type panel. Both types are read from the same stats object, so
 * switching tabs only changes which slice is drawn.
 */
@Composable
fun PlayerStatsContent(
    loading: Boolean,
    loaded: Boolean = false,
    error: AppError?,
    stats: PlayerGameStats?,
    selectedType: PlayerGameType,
    nestedScrollConnection: NestedScrollConnection? = null,
    listScrollEnabled: Boolean = true,
    onTypeSelected: (PlayerGameType) -> Unit,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.surface)
    ) {
        PlayerGameTypeFilter(
            selectedType = selectedType,
            onTypeSelected = onTypeSelected,
        )
        HorizontalDivider(
            thickness = 1.dp,
            color = BilliardTheme.colors.divider,
        )

        // Every body gets weight(1f), so it fills the Column height left under the filter and
        // divider instead of measuring to its own content.
        val contentModifier = Modifier.weight(1f)
        // Picks the slice for the selected type. It is null when stats is null or when that type
        // has no data, and a null slice leads to the empty branch below.
        val currentState = when (selectedType) {
            PlayerGameType.ChineseEightBall -> stats?.eightBall
            PlayerGameType.ChineseNineBall -> stats?.nineBall
        }
        when {
            // The order of branches matters. Before the first load finishes and while there is no
            // error, the loader shows even if stats is already non-null.
            !loaded && error == null -> BilliardLoadingContent(contentModifier)
            // An error replaces the content only when there are no stats at all. When stats exist,
            // the error is ignored and the last data stays visible.
            error != null && stats == null -> BilliardErrorContent(
                error = error,
                onRetry = onRetry,
                modifier = contentModifier,
            )
            // Reached once loading is done but the selected type has no slice, for example when
            // only the other game type has data.
            currentState == null -> BilliardEmptyContent(
                message = stringResource(R.string.data_player_data_empty),
                modifier = contentModifier,
            )
            // The casts hold because currentState was read from eightBall or nineBall in the when
            // above, for this same selectedType.
            selectedType == PlayerGameType.ChineseEightBall -> EightBallStatsContent(
                stats = currentState as PlayerEightBallStats,
                nestedScrollConnection = nestedScrollConnection,
                listScrollEnabled = listScrollEnabled,
                modifier = contentModifier,
            )
            else -> NineBallStatsContent(
                stats = currentState as PlayerNineBallStats,
                nestedScrollConnection = nestedScrollConnection,
                listScrollEnabled = listScrollEnabled,
                modifier = contentModifier,
            )
        }
    }
}

/**
 * Segmented tab control: a rounded track with one sliding thumb, drawn under evenly split,
 * tappable labels.
 */
@Composable
private fun PlayerGameTypeFilter(
    selectedType: PlayerGameType,
    onTypeSelected: (PlayerGameType) -> Unit,
) {
    val trackShape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
    val thumbShape = RoundedCornerShape(BilliardTheme.dimens.radiusSmall)
    // indexOf returns -1 for a type missing from entries. Clamping it to 0 keeps the thumb inside
    // the track in that case.
    val selectedIndex = PlayerGameType.entries.indexOf(selectedType).coerceAtLeast(0)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(BilliardTheme.colors.surface)
            .padding(
                horizontal = PlayerProfileLayout.pageHorizontalPadding,
                vertical = PlayerProfileLayout.pageVerticalPadding,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // BoxWithConstraints supplies the inner width after the track inset, and that width sizes
        // each segment.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(StatsLayout.filterTrackHeight)
                .clip(trackShape)
                .background(BilliardTheme.colors.commentMenuBackground)
                .padding(StatsLayout.filterTrackInset),
        ) {
            // The width is split evenly among the entries, and clamping the count to 1 avoids
            // dividing by zero. For example, a 300dp inner width with two entries gives 150dp
            // segments, so index 1 places the thumb at 150dp.
            val itemWidth = maxWidth / PlayerGameType.entries.size.coerceAtLeast(1)
            // Animates the thumb from its old offset to the new segment over 220 ms instead of
            // jumping there.
            val thumbOffset by animateDpAsState(
                targetValue = itemWidth * selectedIndex,
                animationSpec = tween(220, easing = FastOutSlowInEasing),
                label = "player_game_type_thumb",
            )

            // The thumb is drawn before the Row, so the labels paint on top of it.
            Box(
                modifier = Modifier
                    .offset(x = thumbOffset)
                    .width(itemWidth)
                    .fillMaxHeight()
                    .clip(thumbShape)
                    .background(BilliardTheme.colors.surface),
            )

            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Labels iterate the same entries list that selectedIndex came from, so label
                // positions match the thumb offset.
                PlayerGameType.entries.forEach { type ->
                    val selected = type == selectedType
                    val labelRes = when (type) {
                        PlayerGameType.ChineseEightBall -> R.string.data_player_eight_ball
                        PlayerGameType.ChineseNineBall -> R.string.data_player_nine_ball
                    }
                    val label = stringResource(labelRes)
                    // Remembered per type and callback, so each segment keeps the same lambda
                    // across recompositions until onTypeSelected changes.
                    val onClick = remember(onTypeSelected, type) { { onTypeSelected(type) } }
                    // selectable with Role.Tab exposes the selected state to accessibility
                    // services. The equal weight gives each segment the same share of the width
                    // that itemWidth assumes.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .selectable(
                                selected = selected,
                                onClick = onClick,
                                role = Role.Tab,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The selected label is bold in the month text color; the others are
                        // normal weight and gray.
                        Text(
                            text = label,
                            color = if (selected) {
                                BilliardTheme.colors.monthTextColor
                            } else {
                                BilliardPalette.gray666
                            },
                            maxLines = 1,
                            style = BilliardTheme.typography.subtitle700.asSingleLine().copy(
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                            ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Eight-ball panel: turns the radar into labelled percentages and scaled chart values, and lists
 * ten career counts, each shown as "--" when missing.
 */
@Composable
private fun EightBallStatsContent(
    stats: PlayerEightBallStats,
    nestedScrollConnection: NestedScrollConnection? = null,
    listScrollEnabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    val radar = stats.radar
    val career = stats.career
    // A null radar gives an empty list, which the panel replaces with its empty placeholder.
    val radarMetrics = radar?.toRadarMetrics().orEmpty()
    // Labels and values are mapped from the same metric list, so index i of each refers to the
    // same metric.
    PlayerGameStatsPanel(
        radarLabels = radarMetrics.map { metric ->
            percentLabel(stringResource(metric.labelResId), metric.value)
        },
        radarValues = radarMetrics.map { metric -> metric.valueRadar },
        careerTitle = stringResource(R.string.data_career_overview),
        careerItems = career?.let {
            // Duration is rounded to one decimal by formatDecimal; the other counts print through
            // dashIfNull. A null career yields an empty list and the empty placeholder.
            listOf(
                StatDisplay(it.battleCount.dashIfNull(), stringResource(R.string.data_match_count)),
                StatDisplay(it.wins.dashIfNull(), stringResource(R.string.data_win_count)),
                StatDisplay(it.losses.dashIfNull(), stringResource(R.string.data_player_loss_count)),
                StatDisplay(it.duration?.formatDecimal() ?: "--", stringResource(R.string.data_duration)),
                StatDisplay(it.score.dashIfNull(), stringResource(R.string.data_score)),
                StatDisplay(it.clearance.dashIfNull(), stringResource(R.string.data_player_clearance_count)),
                StatDisplay(it.runClear.dashIfNull(), stringResource(R.string.data_player_run_clear_count)),
                StatDisplay(it.championships.dashIfNull(), stringResource(R.string.data_player_championship_count)),
                StatDisplay(it.highestWinStreak.dashIfNull(), stringResource(R.string.data_player_highest_win_streak)),
                StatDisplay(it.currentWinStreak.dashIfNull(), stringResource(R.string.data_player_current_win_streak)),
            )
        }.orEmpty(),
        nestedScrollConnection = nestedScrollConnection,
        listScrollEnabled = listScrollEnabled,
        modifier = modifier,
    )
}

/**
 * Nine-ball counterpart with its own radar metrics and career title. Its ten career counts include
 * frames, gold counts, fouls and missed opportunities.
 */
@Composable
private fun NineBallStatsContent(
    stats: PlayerNineBallStats,
    nestedScrollConnection: NestedScrollConnection? = null,
    listScrollEnabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    val radar = stats.radar
    val career = stats.career
    val radarMetrics = radar?.toRadarMetrics().orEmpty()
    PlayerGameStatsPanel(
        radarLabels = radarMetrics.map { metric ->
            percentLabel(stringResource(metric.labelResId), metric.value)
        },
        radarValues = radarMetrics.map { metric -> metric.valueRadar },
        careerTitle = stringResource(R.string.data_player_career_data),
        careerItems = career?.let {
            listOf(
                StatDisplay(it.eventCount.dashIfNull(), stringResource(R.string.data_player_event_count)),
                StatDisplay(it.battleCount.dashIfNull(), stringResource(R.string.data_match_count)),
                StatDisplay(it.wins.dashIfNull(), stringResource(R.string.data_win_count)),
                StatDisplay(it.frameCount.dashIfNull(), stringResource(R.string.data_player_frame_count)),
                StatDisplay(it.frameWins.dashIfNull(), stringResource(R.string.data_player_frame_win_count)),
                StatDisplay(it.bigGold.dashIfNull(), stringResource(R.string.data_player_big_gold_count)),
                StatDisplay(it.smallGold.dashIfNull(), stringResource(R.string.data_player_small_gold_count)),
                StatDisplay(it.fouls.dashIfNull(), stringResource(R.string.data_player_foul_count)),
                StatDisplay(
                    it.missedOpportunity.dashIfNull(),
                    stringResource(R.string.data_player_missed_opportunity_count),
                ),
                StatDisplay(it.championships.dashIfNull(), stringResource(R.string.data_player_championship_count)),
            )
        }.orEmpty(),
        nestedScrollConnection = nestedScrollConnection,
        listScrollEnabled = listScrollEnabled,
        modifier = modifier,
    )
}

/**
 * Shared scrolling panel made of a radar section, a divider and a career section. Each section
 * falls back to the empty message at a fixed height, so the layout keeps its shape when data is
 * missing.
 */
@Composable
private fun PlayerGameStatsPanel(
    radarLabels: List<String>,
    radarValues: List<Float>,
    careerTitle: String,
    careerItems: List<StatDisplay>,
    nestedScrollConnection: NestedScrollConnection? = null,
    listScrollEnabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // A single accent color drives the chart's stroke, its translucent fill and the rings around
    // its points.
    val radarStroke = BilliardPalette.color12B978
    // The scroll position lives in composition. Each game type's panel is a different call site in
    // PlayerStatsContent, so switching types starts the new panel at the top.
    val scrollState = rememberScrollState()
    // nestedScroll comes before verticalScroll, so a parent connection receives the deltas this
    // column scrolls and gets its pre-scroll and post-scroll chances.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(BilliardTheme.colors.surface)
            .then(
                if (nestedScrollConnection == null) {
                    // Without a connection, no nested-scroll modifier is added at all.
                    Modifier
                } else {
                    Modifier.nestedScroll(nestedScrollConnection)
                },
            )
            .verticalScroll(scrollState, enabled = listScrollEnabled),
    ) {
        SectionTitle(stringResource(R.string.data_ability_radar))
        // Empty labels happen only for a null radar, because a non-null radar always gives five
        // metrics. The placeholder takes the chart's height.
        if (radarLabels.isEmpty()) {
            BilliardEmptyContent(
                message = stringResource(R.string.data_player_data_empty),
                modifier = Modifier.height(StatsLayout.radarHeight),
            )
        } else {
            RadarChart(
                labels = radarLabels,
                values = radarValues,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(StatsLayout.radarHeight)
                    .padding(horizontal = StatsLayout.radarHorizontalPadding),
                lineColor = BilliardTheme.colors.divider,
                fillColor = radarStroke.copy(alpha = 0.18f),
                strokeColor = radarStroke,
                textColor = BilliardPalette.gray666,
                pointInnerColor = Color.White,
                pointOuterColor = radarStroke,
                pointOuterRadius = StatsLayout.radarPointOuterRadius,
                pointInnerRadius = StatsLayout.radarPointInnerRadius,
            )
        }

        // Separates the radar and career sections, inset horizontally so it does not span the full
        // width.
        HorizontalDivider(
            modifier = Modifier
                .padding(top = BilliardTheme.dimens.spacingLarge)
                .padding(horizontal = BilliardTheme.dimens.spacingLarge14),
            thickness = 1.dp,
            color = BilliardTheme.colors.divider,
        )

        SectionTitle(careerTitle)
        // careerItems is empty only when career was null, since both builders otherwise produce
        // ten entries.
        if (careerItems.isEmpty()) {
            BilliardEmptyContent(
                message = stringResource(R.string.data_player_data_empty),
                modifier = Modifier.height(StatsLayout.careerEmptyHeight),
            )
        } else {
            StatGrid(careerItems)
            // Leaves a gap after the grid so the last row is not flush with the end of the scroll.
            Spacer(Modifier.height(BilliardTheme.dimens.spacingLarge))
        }
    }
}

/**
 * Single-line section heading padded to match the page edges.
 */
@Composable
internal fun SectionTitle(title: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = PlayerProfileLayout.pageHorizontalPadding)
            .padding(vertical = PlayerProfileLayout.pageVerticalPadding),
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(
            text = title,
            color = BilliardTheme.colors.onSurface,
            maxLines = 1,
            style = BilliardTheme.typography.subtitle700.asSingleLine(),
        )
    }
}

/**
 * Lays items out in rows of StatsLayout.ColumnCount equal-width, fixed-aspect cells with 2dp gaps.
 * For example, with a column count of 4, ten items form rows of 4, 4 and 2, and the last row gets
 * two spacers.
 */
@Composable
private fun StatGrid(items: List<StatDisplay>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = PlayerProfileLayout.pageHorizontalPadding),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        items.chunked(StatsLayout.ColumnCount).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.Top,
            ) {
                rowItems.forEach { item ->
                    StatCell(
                        display = item,
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(StatsLayout.StatCellAspectRatio)
                            .background(BilliardTheme.colors.commentMenuBackground),
                    )
                }
                // Pad the last row so every cell keeps the same width
                repeat(StatsLayout.ColumnCount - rowItems.size) {
                    // Each spacer also keeps the cell aspect ratio, so a short last row stays as
                    // tall as the full rows.
                    Spacer(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(StatsLayout.StatCellAspectRatio),
                    )
                }
            }
        }
    }
}

/**
 * One grid cell: the value in the title style above its gray caption, both centered on one line
 * and cut with an ellipsis when too wide.
 */
@Composable
private fun StatCell(
    display: StatDisplay,
    modifier: Modifier = Modifier,
) {
    // This padding is chained after the caller's weight, aspectRatio and background, so it insets
    // the text inside the colored cell.
    Column(
        modifier = modifier.padding(horizontal = BilliardTheme.dimens.spacingExtraSmall),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = display.value,
            color = BilliardTheme.colors.onSurface,
            style = BilliardTheme.typography.titleModule.asSingleLine(),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Spacer(Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
        Text(
            text = display.label,
            color = BilliardPalette.gray666,
            style = BilliardTheme.typography.caption.asSingleLine(),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Info tab: a lazy list of basic fields, an optional introduction and the honors list. Blank
 * profile fields show the placeholder string, and a blank summary drops the whole introduction
 * section.
 */
@Composable
fun PlayerInfoContent(
    profile: PlayerProfile,
    honorItems: List<PlayerHonorUiItem>,
    nestedScrollConnection: NestedScrollConnection? = null,
    listScrollEnabled: Boolean = true,
) {
    val placeholder = stringResource(R.string.data_empty_placeholder)
    // Trimmed so a summary of only whitespace counts as blank, and leading or trailing spaces are
    // not shown.
    val introduction = profile.profileSummary.trim()
    // Each blank field becomes the placeholder, so no row renders an empty value.
    val basicItems = listOf(
        InfoDisplay(stringResource(R.string.data_player_nickname), profile.nickName.ifBlank { placeholder }),
        InfoDisplay(stringResource(R.string.data_country_region), profile.country.ifBlank { placeholder }),
        InfoDisplay(stringResource(R.string.data_player_birthday), profile.birthday.ifBlank { placeholder }),
        InfoDisplay(stringResource(R.string.data_player_years_playing), profile.yearsPlaying.ifBlank { placeholder }),
        InfoDisplay(stringResource(R.string.data_player_origin), profile.region.ifBlank { placeholder }),
    )
    // Uses the same nested-scroll hookup as the stats panel. Here listScrollEnabled maps to
    // userScrollEnabled, which blocks gesture scrolling but not programmatic scrolling.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.surface)
            .then(
                if (nestedScrollConnection == null) {
                    Modifier
                } else {
                    Modifier.nestedScroll(nestedScrollConnection)
                },
            ),
        userScrollEnabled = listScrollEnabled,
    ) {
        item(key = "player_dynamics_separator", contentType = "separator") {}

        // LazyColumn requires every key to be unique, including these fixed strings, the label
        // keys and the honor keys below.
        item(key = "player_info_title", contentType = "section_title") {
            InfoSectionTitle(
                title = stringResource(R.string.data_basic_info),
                height = PlayerProfileLayout.infoTitleTopSpacing,
            )
        }
        // Keyed by label, so the five labels must be distinct strings.
        items(
            items = basicItems,
            key = { item -> item.label },
            contentType = { "basic_info" },
        ) { item ->
            BasicInfoRow(item, isLast = item == basicItems.last())
        }
        // The divider, title and text are emitted only for a non-blank introduction. Otherwise the
        // honors divider follows the basic rows directly.
        if (introduction.isNotBlank()) {
            item(key = "player_info_introduction_divider", contentType = "full_introduction_divider") {
                HorizontalDivider(
                    thickness = 1.dp,
                    color = BilliardPalette.colorF1F1F1,
                )
            }
            item(key = "player_introduction_title", contentType = "section_title") {
                InfoSectionTitle(
                    title = stringResource(R.string.data_player_introduction_title),
                    height = PlayerProfileLayout.infoTitleTopSpacing,
                )
            }
            // The full introduction uses the body style with no line limit, unlike the single-line
            // rows around it.
            item(key = "player_introduction_context", contentType = "section_context") {
                Text(
                    text = introduction,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = PlayerProfileLayout.pageHorizontalPadding)
                        .padding(vertical = BilliardTheme.dimens.spacingMedium),
                    color = BilliardPalette.black,
                    style = BilliardTheme.typography.body1,
                )
            }
        }
        item(key = "player_info_honors_divider", contentType = "full_divider") {
            HorizontalDivider(
                thickness = 1.dp,
                color = BilliardPalette.colorF1F1F1,
            )
        }
        item(key = "player_honors_title", contentType = "section_title") {
            InfoSectionTitle(
                title = stringResource(R.string.data_player_honors_title),
                height = PlayerProfileLayout.infoTitleTopSpacing,
            )
        }
        // With no honors, a fixed-height empty message replaces the rows.
        if (honorItems.isEmpty()) {
            item(key = "player_honors_empty", contentType = "empty") {
                BilliardEmptyContent(
                    message = stringResource(R.string.data_player_data_empty),
                    modifier = Modifier.height(PlayerProfileLayout.infoEmptyHeight),
                )
            }
        } else {
            // Each honor's key must be unique across the list, or LazyColumn throws.
            items(
                items = honorItems,
                key = { honor -> honor.key },
                contentType = { "honor" },
            ) { honor ->
                HonorRow(item = honor)
            }
        }
    }
}

/**
 * Single-line black section heading with the theme's medium spacing above it and page padding at
 * the sides.
 */
@Composable
internal fun InfoSectionTitle(
    title: String,
    @Suppress("UNUSED_PARAMETER") height: Dp,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = BilliardTheme.dimens.spacingMedium)
            .padding(horizontal = PlayerProfileLayout.pageHorizontalPadding),
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(
            text = title,
            color = BilliardPalette.black,
            maxLines = 1,
            style = BilliardTheme.typography.subtitle700.asSingleLine(),
        )
    }
}

/**
 * One label/value line: the label at a fixed width on the left, and the value right-aligned in the
 * remaining space with an ellipsis if it is too long.
 */
@Composable
internal fun BasicInfoRow(
    display: InfoDisplay,
    isLast: Boolean,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = PlayerProfileLayout.pageHorizontalPadding)
            .padding(vertical = PlayerProfileLayout.pageVerticalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed label width makes every value column start at the same x position across rows.
        Text(
            text = display.label,
            modifier = Modifier.width(InfoLayout.basicLabelWidth),
            color = BilliardPalette.gray666,
            maxLines = 1,
            style = BilliardTheme.typography.body2.asSingleLine(),
        )
        // weight(1f) lets a long value shrink and ellipsize instead of pushing the row wider than
        // the screen.
        Text(
            text = display.value,
            modifier = Modifier.weight(1f),
            color = BilliardPalette.black,
            style = BilliardTheme.typography.body2.asSingleLine(),
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * One honor entry: a gray caption line, then the title (up to two lines) beside a bold result
 * colored by medal rank, with a divider along the bottom.
 */
@Composable
internal fun HonorRow(item: PlayerHonorUiItem) {
    // The Box lets the divider overlay the bottom edge of the column instead of adding height
    // below it.
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = InfoLayout.honorRowMinHeight)
                .padding(horizontal = PlayerProfileLayout.pageHorizontalPadding)
                .padding(vertical = PlayerProfileLayout.pageVerticalPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The secondary text goes through formatHonorDate, which only reshapes 10-character
            // values.
            Text(
                text = item.secondary.formatHonorDate(),
                color = BilliardPalette.gray999,
                style = BilliardTheme.typography.caption.asSingleLine(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer(Modifier.height(InfoLayout.honorTextVerticalGap))
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The title takes the remaining width so the result always stays fully visible at
                // the end. Long titles wrap to two lines and then ellipsize.
                Text(
                    text = item.primary,
                    modifier = Modifier.weight(1f),
                    color = BilliardPalette.black,
                    style = BilliardTheme.typography.body1,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // A fixed 24dp gap keeps a long title from touching the result.
                Spacer(Modifier.width(24.dp))
                Text(
                    text = item.result,
                    color = item.medalRank.honorResultColor(),
                    style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold).asSingleLine(),
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        // Inset from both page edges, like the text above it.
        HorizontalDivider(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = PlayerProfileLayout.pageHorizontalPadding),
            thickness = 1.dp,
            color = BilliardPalette.colorF1F1F1,
        )
    }
}

/**
 * Joins the label and a 0..1 rate as a rounded percentage with no separator. For example, label
 * "X" with 0.654 gives "X65%", and null gives "X--". Values are not clamped, so 1.2 gives "X120%".
 */
fun percentLabel(label: String, value: Float?): String {
    return if (value == null) {
        "$label--"
    } else {
        "$label${(value * 100f).roundToInt()}%"
    }
}

/**
 * Builds the five eight-ball radar metrics in a fixed order. Each pairs a label resource with the
 * rate shown as text and a chart value scaled by computeRadarDisplayValue over its own range.
 */
fun PlayerEightBallRadar.toRadarMetrics(): List<EightBallRadarMetric> {
    // The miss rate is inverted so that a lower miss rate scores higher. For example, 0.12 becomes
    // 0.88, is shown as 88%, and is scaled against the 75..100 range.
    val missRate = missedOpportunityRate?.let { 1f - it }
    return listOf(
        EightBallRadarMetric(R.string.data_win_rate, winRate, winRate.computeRadarDisplayValue(30, 90)),
        EightBallRadarMetric(
            R.string.data_clearance_rate,
            clearanceRate,
            clearanceRate.computeRadarDisplayValue(5, 36),
        ),
        EightBallRadarMetric(
            R.string.data_shootout_win_rate,
            penaltyShotWinRate,
            penaltyShotWinRate.computeRadarDisplayValue(25, 80),
        ),
        EightBallRadarMetric(
            R.string.data_miss_rate,
            missRate,
            missRate.computeRadarDisplayValue(75, 100),
        ),
        EightBallRadarMetric(
            R.string.data_break_and_run_rate,
            tableClearRate,
            tableClearRate.computeRadarDisplayValue(3, 38),
        ),
    )
}

/**
 * Nine-ball counterpart: five metrics whose raw rates are shown as text, with none inverted.
 */
fun PlayerNineBallRadar.toRadarMetrics(): List<NineBallRadarMetric> {
    return listOf(
        NineBallRadarMetric(R.string.data_win_rate, winRate, winRate.computeRadarDisplayValue(30, 90)),
        NineBallRadarMetric(
            R.string.data_player_frame_win_rate,
            frameWinRate,
            frameWinRate.computeRadarDisplayValue(30, 90),
        ),
        NineBallRadarMetric(
            R.string.data_player_foul_forcing_rate,
            violationRate,
            violationRate.computeRadarDisplayValue(5, 50),
        ),
        NineBallRadarMetric(
            R.string.data_player_small_gold_rate,
            smallGoldRate,
            smallGoldRate.computeRadarDisplayValue(5, 30),
        ),
        NineBallRadarMetric(
            R.string.data_player_big_gold_rate,
            bigGoldRate,
            bigGoldRate.computeRadarDisplayValue(2, 35),
        ),
    )
}

// Maps a rate onto the radar scale: records from minRadar up to maxRecord span 30%..100%
private fun Float?.computeRadarDisplayValue(
    minRadar: Int,
    maxRecord: Int,
): Float {
    // A missing rate plots as 0, while its label still shows "--".
    if (this == null) {
        return 0f
    }
    // Converts the rate to a percent and clamps it to 0..100.
    val actual = (this * 100f).coerceIn(0f, 100f)
    // Any rate at or below minRadar gets the floor of 30.
    val radar = if (actual <= minRadar) {
        30f
    } else {
        // Rises linearly from 30 at minRadar, adding 70 points over the span up to maxRecord. For
        // example, winRate 0.6 with 30..90 gives 30 + (60-30)/(90-30)*70 = 65, which becomes 0.65.
        // Rates above maxRecord go past 100 here.
        30f + ((actual - minRadar) / (maxRecord - minRadar)) * 100f * 0.7f
    }
    // Scales back to 0..1 and clamps. For example, 0.95 with 30..90 computes about 105.8 and ends
    // at 1.0.
    return (radar / 100f).coerceIn(0f, 1f)
}

/**
 * Rounds half up to one decimal and drops trailing zeros: 12.35 gives "12.4" and 12.0 gives "12".
 * toPlainString keeps 100.0 as "100" instead of "1E+2".
 */
private fun Double.formatDecimal(): String {
    return BigDecimal.valueOf(this).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}

/**
 * Null becomes "--"; any other number uses its toString unchanged, with no rounding.
 */
private fun Number?.dashIfNull(): String {
    return this?.toString() ?: "--"
}

/**
 * Maps medal ranks 1, 2 and 3 to their palette colors; null or any other rank uses the default
 * honor color. ReadOnlyComposable fits because it only reads theme values.
 */
@Composable
@ReadOnlyComposable
private fun Int?.honorResultColor(): Color {
    return when (this) {
        1 -> PlayerProfilePalette.honorChampion
        2 -> PlayerProfilePalette.honorRunnerUp
        3 -> PlayerProfilePalette.honorThird
        else -> PlayerProfilePalette.honorOther
    }
}

@Composable
private fun String.formatHonorDate(): String {
    // Only values of exactly 10 characters are reformatted; all others are shown as given.
    if (this.length != 10) return this
    // Slices fixed positions 0..3, 5..6 and 8..9 into the localized format. The characters at
    // indices 4 and 7 are skipped and never checked.
    return stringResource(
        R.string.data_honor_date_format,
        this.substring(0, 4),
        this.substring(5, 7),
        this.substring(8, 10),
    )
}

/**
 * Shared preview wrapper in the light theme. loaded is derived, so null stats with no error
 * previews the loading state.
 */
@Composable
private fun PreviewPlayerStatsContent(
    type: PlayerGameType,
    loading: Boolean = false,
    error: AppError? = null,
    stats: PlayerGameStats? = PlayerStatsPreviewData.gameStats(),
) {
    BilliardTheme(darkTheme = false) {
        PlayerStatsContent(
            loading = loading,
            loaded = stats != null || error != null,
            error = error,
            stats = stats,
            selectedType = type,
            onTypeSelected = {},
            onRetry = {},
        )
    }
}

/**
 * Both stats previews use the default sample stats and differ only in the selected type.
 */
@Preview(name = "Chinese Eight Ball", showBackground = true, backgroundColor = 0xFFFFFFFF, heightDp = 720)
@Composable
private fun PreviewPlayerStatsContentChineseEightBall() {
    PreviewPlayerStatsContent(type = PlayerGameType.ChineseEightBall)
}

@Preview(name = "Chinese Nine Ball", showBackground = true, backgroundColor = 0xFFFFFFFF, heightDp = 720)
@Composable
private fun PreviewPlayerStatsContentChineseNineBall() {
    PreviewPlayerStatsContent(type = PlayerGameType.ChineseNineBall)
}

@Preview(
    name = "Player Info States",
    showBackground = true,
    backgroundColor = 0xFFFFFFFF,
    heightDp = 720,
)
/**
 * The defaults supply the sample profile and honors, so the previews below can override a single
 * argument.
 */
@Composable
private fun PreviewPlayerInfoContent(
    profile: PlayerProfile = PlayerInfoPreviewData.profile(),
    honorItems: List<PlayerHonorUiItem> = PlayerInfoPreviewData.honorItems(),
) {
    BilliardTheme(darkTheme = false) {
        PlayerInfoContent(
            profile = profile,
            honorItems = honorItems,
        )
    }
}

@Preview(name = "Player Info Filled", showBackground = true, backgroundColor = 0xFFFFFFFF, heightDp = 720)
@Composable
private fun PreviewPlayerInfoContentFilled() {
    PreviewPlayerInfoContent()
}

/**
 * Passes the blank sample profile, while the honors keep their default sample list.
 */
@Preview(name = "Blank Player Info Fields", showBackground = true, backgroundColor = 0xFFFFFFFF, heightDp = 720)
@Composable
private fun PreviewPlayerInfoContentBlankFields() {
    PreviewPlayerInfoContent(profile = PlayerInfoPreviewData.blankProfile())
}
