/*
 * Shows one player's ranking history by season. It draws a header with the avatar and name, a row
 * of year chips, and one card per game type listing event groups with the player's rank in each.
 * The stateful entry point gets its view model from a factory built from the repository and the
 * player's identity, sends Enter, and calls onBack for every effect the view model emits. The
 * stateless content renders only from the UI state and turns taps into UI events, so the back
 * button, year selection and retry all go through the view model.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.PlayerHistoryRankGroup
import com.brivirio.billiard.core.data.repository.PlayerHistoryRankItem
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.component.transparentShadow
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.PlayerRankHistoryUiEvent
import com.brivirio.billiard.feature.data.ui.vm.PlayerRankHistoryUiState
import com.brivirio.billiard.feature.data.ui.vm.PlayerRankHistoryViewModel

/**
 * The viewModel default is resolved through the androidx viewModel() lookup, which returns an
 * existing instance for the current owner, so the factory arguments only take effect when that
 * owner has no view model of this type yet.
 */
@Composable
fun PlayerRankHistoryScreen(
    repository: DataRepository,
    playerId: String,
    playerName: String,
    avatarUrl: String,
    onBack: () -> Unit,
    viewModel: PlayerRankHistoryViewModel = viewModel(
        factory = PlayerRankHistoryViewModel.factory(
            repository = repository,
            playerId = playerId,
            playerName = playerName,
            avatarUrl = avatarUrl,
        )
    ),
) {
    // Every new state emitted by the view model recomposes the content below.
    val state by viewModel.state.collectAsState()
    // Keyed on Unit, so Enter is sent once each time this screen enters composition, not on
    // recomposition; leaving and re-entering composition sends it again.
    LaunchedEffect(Unit) {
        viewModel.onEvent(PlayerRankHistoryUiEvent.Enter)
    }
    // The emitted value is ignored, so any effect at all navigates back; keying on viewModel
    // restarts collection if a different instance is supplied.
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { onBack() }
    }
    PlayerRankHistoryContent(state = state, onEvent = viewModel::onEvent)
}

/**
 * Stateless so previews and tests can render any state directly and capture events through
 * onEvent.
 */
@Composable
internal fun PlayerRankHistoryContent(
    state: PlayerRankHistoryUiState,
    onEvent: (PlayerRankHistoryUiEvent) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BilliardPalette.white)
    ) {
        // Back does not call onBack directly. It sends BackClick, and navigation happens only when
        // the view model answers with an effect collected by the screen above.
        BilliardTopBar(
            title = stringResource(R.string.data_player_rank_history_title),
            onBack = { onEvent(PlayerRankHistoryUiEvent.BackClick) },
        )
        // The whole body scrolls as one column, so every group and row is composed eagerly rather
        // than lazily.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            PlayerRankHistoryHeader(state = state)
            Spacer(modifier = Modifier.height(16.dp))
            SeasonYearChips(
                years = state.availableYears,
                selectedYear = state.selectedYear,
                onSelect = { onEvent(PlayerRankHistoryUiEvent.SelectYear(it)) },
            )
            Spacer(modifier = Modifier.height(16.dp))

            // Branch order matters. A first load with hasLoaded false shows only the tall loader.
            // An error replaces content only when there are no groups, so an error after a
            // successful load falls through to the else branch and keeps the old groups on screen.
            when {
                state.loading && !state.hasLoaded -> BilliardLoadingContent(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(240.dp),
                )
                state.error != null && state.groups.isEmpty() -> BilliardErrorContent(
                    error = state.error,
                    onRetry = { onEvent(PlayerRankHistoryUiEvent.Retry) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(240.dp),
                )
                // BilliardPalette.background is passed positionally as the fourth argument of the
                // empty component.
                state.isEmptySuccess -> BilliardEmptyContent(
                    message = stringResource(R.string.data_player_rank_history_empty),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(240.dp),
                    BilliardPalette.background,
                )
                else -> {
                    // During a reload after the first load, for example after picking another
                    // year, a shorter 80dp loader sits above the groups already shown instead of
                    // replacing them.
                    if (state.loading) {
                        BilliardLoadingContent(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(80.dp),
                        )
                    }
                    // Each card is followed by a 16dp spacer, so the last card also has space
                    // beneath it.
                    state.groups.forEach { group ->
                        RankHistoryGroupCard(group = group)
                        Spacer(modifier = Modifier.height(16.dp))
                    }
                }
            }
        }
    }
}

@Composable
private fun PlayerRankHistoryHeader(
    state: PlayerRankHistoryUiState,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The gray200 background shows inside the clipped circle while the image loads or if it
        // fails to load; clipping comes before background so the placeholder is round too.
        AsyncImage(
            model = state.avatarUrl,
            contentDescription = state.playerName,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(BilliardPalette.gray200),
        )
        Spacer(modifier = Modifier.width(12.dp))
        Column {
            // A blank player name falls back to the data_pk_rank_empty placeholder string.
            Text(
                text = state.playerName.ifBlank { stringResource(R.string.data_pk_rank_empty) },
                color = BilliardTheme.colors.onSurface,
                style = asSingleLine(
                    BilliardTheme.typography.subtitle700.copy(fontWeight = FontWeight.Bold),
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The subtitle is formatted with selectedYear, so it changes with the highlighted
            // chip.
            Text(
                text = stringResource(R.string.data_player_rank_history_subtitle, state.selectedYear),
                color = BilliardPalette.gray666,
                style = BilliardTheme.typography.body2,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Renders one chip per entry in years and marks a chip by equality with selectedYear. If
 * selectedYear is not in the list, no chip is highlighted; an empty list leaves an empty row.
 */
@Composable
private fun SeasonYearChips(
    years: List<Int>,
    selectedYear: Int,
    onSelect: (Int) -> Unit,
) {
    // Horizontal scrolling lets a long list of seasons run past the screen edge instead of
    // wrapping.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        years.forEach { year ->
            val selected = year == selectedYear
            // Modifier order is deliberate. Clip comes first so the background and click ripple
            // stay inside the rounded shape. Padding comes last, so the padded area around the
            // text is also clickable. Tapping the chip that is already selected still sends
            // SelectYear.
            Text(
                text = stringResource(R.string.data_player_rank_history_season, year),
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .border(0.8.dp, if (selected) BilliardPalette.color12B978 else BilliardPalette.gray300, RoundedCornerShape(16.dp))
                    .background(if (selected) BilliardPalette.colorE9F9F2 else BilliardPalette.white)
                    .clickable(role = Role.Button) { onSelect(year) }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                color = if (selected) BilliardPalette.color12B978 else BilliardPalette.gray666,
                style = asSingleLine(
                    BilliardTheme.typography.caption.copy(
                        fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                    ),
                ),
            )
        }
    }
}

@Composable
private fun RankHistoryGroupCard(
    group: PlayerHistoryRankGroup,
) {
    // dropShadow is applied before clip so the shadow is drawn outside the clipped rounded
    // rectangle rather than being cut off.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .dropShadow(RoundedCornerShape(12.dp), transparentShadow())
            .clip(RoundedCornerShape(12.dp))
            .background(BilliardPalette.white),
    ) {
        Row(
                modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(top = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 3x14dp accent bar marks the start of the game-type title.
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(14.dp)
                    .background(BilliardPalette.color12B978, RoundedCornerShape(2.dp)),
            )
            Spacer(modifier = Modifier.width(4.dp))
            // A blank display name falls back to the raw gameType code; weight(1f) lets the title
            // take the remaining width and ellipsize, so the rank header stays at the right edge.
            Text(
                text = group.gameTypeName.ifBlank { group.gameType },
                modifier = Modifier.weight(1f),
                color = BilliardTheme.colors.onSurface,
                style = asSingleLine(
                    BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold),
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = stringResource(R.string.data_player_rank_history_rank_header),
                color = BilliardPalette.gray999,
                style = BilliardTheme.typography.body1,
            )
        }
        // Only the card header is separated by a divider; the item rows that follow have none
        // between them.
        HorizontalDivider(
            modifier = Modifier.padding(top = 16.dp),
            color = BilliardPalette.colorF1F1F1,
        )
        // Each rank item gets one row, in list order, with the event group name on the left and
        // the rank on the right.
        group.rankItems.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = item.eventGroupName.ifBlank { stringResource(R.string.data_pk_rank_empty) },
                    modifier = Modifier.weight(1f),
                    color = BilliardPalette.gray666,
                    style = asSingleLine(BilliardTheme.typography.body1),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Only positive ranks are shown as numbers: rankNo 2 shows "2", while 0 or a
                // negative value shows the empty placeholder.
                Text(
                    text = if (item.rankNo > 0) item.rankNo.toString() else stringResource(R.string.data_pk_rank_empty),
                    color = BilliardTheme.colors.onSurface,
                    style = asSingleLine(
                        BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold),
                    ),
                )
            }
        }
    }
}

/**
 * Sets hasLoaded to true with one group of two items, so the full-height loading branch cannot
 * apply and the cards render as they would after a successful load.
 */
@Preview(showBackground = true, showSystemUi = true, device = "spec:width=393dp,height=852dp,dpi=420")
@Composable
private fun PreviewPlayerRankHistoryFilled() {
    BilliardTheme {
        PlayerRankHistoryContent(
            state = PlayerRankHistoryUiState(
                playerId = "player-1",
                playerName = "示例球员",
                avatarUrl = "https://cdn.example/avatar.png",
                availableYears = listOf(2025, 2024),
                selectedYear = 2025,
                hasLoaded = true,
                groups = listOf(
                    PlayerHistoryRankGroup(
                        gameType = "GM_SNOOKER",
                        gameTypeName = "斯诺克",
                        rankItems = listOf(
                            PlayerHistoryRankItem(
                                eventGroupId = "e-1",
                                eventGroupName = "2025-12-29 第10站巡回赛",
                                rankNo = 1,
                            ),
                            PlayerHistoryRankItem(
                                eventGroupId = "e-2",
                                eventGroupName = "2025-12-23 第9站巡回赛",
                                rankNo = 2,
                            ),
                        ),
                    ),
                ),
            ),
            onEvent = {},
        )
    }
}

/**
 * Supplies no groups with 2024 selected; which branch renders depends on how the state computes
 * isEmptySuccess and on its defaults for loading and error.
 */
@Preview(showBackground = true, showSystemUi = true, device = "spec:width=393dp,height=852dp,dpi=420")
@Composable
private fun PreviewPlayerRankHistoryEmpty() {
    BilliardTheme {
        PlayerRankHistoryContent(
            state = PlayerRankHistoryUiState(
                playerId = "player-1",
                playerName = "示例球员",
                avatarUrl = "https://cdn.example/avatar.png",
                availableYears = listOf(2025, 2024),
                selectedYear = 2024,
                hasLoaded = true,
            ),
            onEvent = {},
        )
    }
}
