/*
 * Shows the official player ranking as a screen with a top bar, two lines of source and sort text,
 * and a rounded table of rank, player and points. ChineseEightBallRankingScreen connects the
 * composables to OfficialPlayerRankingViewModel. It collects the view model's state, sends Enter
 * once, and turns one-off effects into the onBack and onOpenPlayerProfile callbacks. Everything
 * below it is stateless. It draws from OfficialPlayerRankingUiState and reports user actions only
 * as OfficialPlayerRankingUiEvent values passed to onEvent, so the view model decides what each
 * action does.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.FakeDataRepository
import com.brivirio.billiard.core.data.repository.LeaderboardEntry
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardMedalIcon
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.OfficialPlayerRankingUiEffect
import com.brivirio.billiard.feature.data.ui.vm.OfficialPlayerRankingUiEvent
import com.brivirio.billiard.feature.data.ui.vm.OfficialPlayerRankingUiState
import com.brivirio.billiard.feature.data.ui.vm.OfficialPlayerRankingViewModel

/**
 * The default view model is built by the factory from the given repository. Callers or tests can
 * pass their own instance instead, and the repository argument is then only used if the default is
 * evaluated.
 */
@Composable
fun ChineseEightBallRankingScreen(
    repository: DataRepository,
    onBack: () -> Unit,
    onOpenPlayerProfile: (String) -> Unit = {},
    viewModel: OfficialPlayerRankingViewModel = viewModel(factory = OfficialPlayerRankingViewModel.factory(repository)),
) {
    // The screen recomposes each time the view model publishes a new state.
    val state by viewModel.state.collectAsState()
    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition. It runs again only if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) { viewModel.onEvent(OfficialPlayerRankingUiEvent.Enter) }
    // Effects are collected only while this screen is composed. Keying on the view model restarts
    // the collection if a different instance is supplied.
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { effect ->
            when (effect) {
                OfficialPlayerRankingUiEffect.NavigateBack -> onBack()
                is OfficialPlayerRankingUiEffect.OpenPlayerProfile -> {
                    onOpenPlayerProfile(effect.playerId)
                }
            }
        }
    }

    // Passing viewModel::onEvent down keeps the lower composables free of any view model
    // reference.
    OfficialPlayerRankingContent(state = state, onEvent = viewModel::onEvent)
}

@Composable
private fun OfficialPlayerRankingContent(
    state: OfficialPlayerRankingUiState,
    onEvent: (OfficialPlayerRankingUiEvent) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.tournamentListBackground),
    ) {
        BilliardTopBar(
            title = stringResource(R.string.data_official_player_ranking_title),
            onBack = { onEvent(OfficialPlayerRankingUiEvent.BackClicked) },
        )
        // The description sits above the table on the same list background, so the rounded table
        // corners stand out against it.
        RankingDescription()

        RankingTable(state = state, onEvent = onEvent)
    }
}

@Composable
private fun RankingDescription() {
    // The fixed height comes from an icon dimension, so two long lines are cut with an ellipsis
    // rather than growing the block.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(BilliardTheme.dimens.iconExtraLarge)
            .background(BilliardTheme.colors.tournamentListBackground),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.data_official_player_source_2026),
            color = BilliardTheme.colors.secondaryText,
            style = BilliardTheme.typography.labelExtraSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
        Text(
            text = stringResource(R.string.data_official_player_sort_desc),
            color = BilliardTheme.colors.secondaryText,
            style = BilliardTheme.typography.labelExtraSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun RankingTable(
    state: OfficialPlayerRankingUiState,
    onEvent: (OfficialPlayerRankingUiEvent) -> Unit,
) {
    // The clip comes before background so the surface colour is painted only inside the rounded
    // top corners. In the reverse order the corners would stay square.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .clip(
                RoundedCornerShape(
                    topStart = BilliardTheme.dimens.spacingExtraLarge,
                    topEnd = BilliardTheme.dimens.spacingExtraLarge,
                ),
            )
            .background(BilliardTheme.colors.surface),
    ) {
        RankingHeader()

        RankingDivider()

        // The branches are checked in order. A loading state wins even if an error or players are
        // also present, and an error wins over the empty message.
        when {
            // Each branch takes weight(1f) so it fills the height left under the header and
            // divider.
            state.isLoading -> BilliardLoadingContent(
                modifier = Modifier.weight(1f),
                backgroundColor = BilliardTheme.colors.surface,
            )

            state.error != null -> BilliardErrorContent(
                error = state.error,
                onRetry = { onEvent(OfficialPlayerRankingUiEvent.RetryClicked) },
                modifier = Modifier.weight(1f),
                backgroundColor = BilliardTheme.colors.surface,
            )

            // What counts as an empty success is decided by the state object. This screen only
            // picks the empty message when that flag is set.
            state.isEmptySuccess -> BilliardEmptyContent(
                message = stringResource(R.string.data_official_player_empty),
                modifier = Modifier.weight(1f),
                backgroundColor = BilliardTheme.colors.surface,
            )

            else -> {
                // Only this list scrolls. The header and divider above it stay fixed.
                LazyColumn(modifier = Modifier.weight(1f)) {
                    // Compose needs keys to be unique within the list. A player with a blank id
                    // and rank 4 named Li gets the key 4_Li. The single content type lets every
                    // row reuse the same composition slots.
                    items(
                        items = state.players,
                        // Players without an id are keyed by rank and name.
                        key = { player ->
                            player.playerId.ifBlank { "${player.rank}_${player.playerName}" }
                        },
                        contentType = { "official_player_ranking" },
                    ) { player ->
                        RankingRow(
                            player = player,
                            onPlayerClick = {
                                onEvent(
                                    OfficialPlayerRankingUiEvent.PlayerClicked(
                                        playerId = player.playerId,
                                    ),
                                )
                            },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun RankingHeader() {
    // The row padding and column widths match RankingRow, so the header labels line up over the
    // row cells.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(BilliardTheme.dimens.spacingHuge + BilliardTheme.dimens.spacingExtraSmall)
            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HeaderText(
            text = stringResource(R.string.data_rank),
            modifier = Modifier.width(rankColumnWidth()),
        )
        HeaderText(
            text = stringResource(R.string.data_player),
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Start,
        )
        HeaderText(
            text = stringResource(R.string.data_points),
            modifier = Modifier.width(pointsColumnWidth()),
        )
    }
}

@Composable
internal fun RankingDivider() {
    // The thickness is half of spacingTiny, giving a hairline lighter than the smallest spacing
    // step.
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingSmall),
        thickness = BilliardTheme.dimens.spacingTiny / 2,
        color = BilliardTheme.colors.commentMenuDivider,
    )
}

/**
 * The row is slightly taller than the header because spacingMedium is added where the header adds
 * spacingExtraSmall. Only the player cell is clickable, not the rank or points.
 */
@Composable
internal fun RankingRow(player: LeaderboardEntry.Player, onPlayerClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(BilliardTheme.dimens.spacingHuge + BilliardTheme.dimens.spacingMedium)
            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // CenterStart keeps medals and rank numbers aligned to the left edge of the rank column.
        Box(modifier = Modifier.width(rankColumnWidth()), contentAlignment = Alignment.CenterStart) {
            // Ranks 1, 2 and 3 get a medal. Every other value, including 0 or a negative rank, is
            // shown as a number centred in an iconSmall-wide box, so 4 shows as "4".
            if (player.rank in 1..3) {
                BilliardMedalIcon(rank = player.rank)
            } else {
                Text(
                    text = player.rank.toString(),
                    modifier = Modifier.width(BilliardTheme.dimens.iconSmall),
                    color = BilliardTheme.colors.onSurface,
                    style = BilliardTheme.typography.body1,
                    textAlign = TextAlign.Center,
                )
            }
        }
        PlayerCell(
            player = player,
            modifier = Modifier
                .weight(1f)
                .clickable(role = Role.Button, onClick = onPlayerClick),
        )
        // Points are centred and kept to one line, so a very large number is cut with an ellipsis
        // instead of wrapping.
        Text(
            text = player.points.toString(),
            modifier = Modifier.width(pointsColumnWidth()),
            color = BilliardTheme.colors.onSurface,
            style = BilliardTheme.typography.body1,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun PlayerCell(player: LeaderboardEntry.Player, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The circle shows the first letter of the name under the avatar. Because AsyncImage is
        // the later child of the Box, it is drawn on top and hides the letter once it has
        // something to show.
        Box(
            modifier = Modifier
                .size(BilliardTheme.dimens.iconMedium)
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                .background(BilliardTheme.colors.commentMenuDivider),
            contentAlignment = Alignment.Center,
        ) {
            // take(1) returns an empty string for an empty name and does not throw. For example,
            // "Wang" gives "W".
            Text(
                text = player.playerName.take(1),
                color = BilliardTheme.colors.secondaryText,
                style = BilliardTheme.typography.labelSmall,
                fontWeight = FontWeight.Medium,
            )
            // With a blank URL no image request is made, and only the initial letter stays
            // visible.
            if (player.avatarUrl.isNotBlank()) {
                AsyncImage(
                    model = player.avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingExtraSmall))
        Text(
            text = player.playerName,
            color = BilliardTheme.colors.onSurface,
            style = BilliardTheme.typography.body1,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Header labels are centred by default. Only the player label overrides this with Start, so it
 * sits over the left-aligned names.
 */
@Composable
private fun HeaderText(
    text: String,
    modifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.Center,
) {
    Text(
        text = text,
        modifier = modifier,
        color = BilliardTheme.colors.secondaryText,
        style = BilliardTheme.typography.caption,
        textAlign = textAlign,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * This width is shared by the rank header and each row's rank box. Changing it here keeps both in
 * step.
 */
@Composable
private fun rankColumnWidth(): Dp = BilliardTheme.dimens.iconLarge + BilliardTheme.dimens.spacingExtraSmall

/**
 * This is the shared width of the points header and points cells. Any change applies to both.
 */
@Composable
private fun pointsColumnWidth(): Dp = BilliardTheme.dimens.iconExtraLarge + BilliardTheme.dimens.spacingHuge

/**
 * The preview uses the fake repository through the default view model factory, so it shows
 * whatever that fake returns after Enter.
 */
@Preview(showBackground = true)
@Composable
private fun ChineseEightBallRankingScreenPreview() {
    val repository = FakeDataRepository()
    ChineseEightBallRankingScreen(
        repository = repository,
        onBack = {},
    )
}
