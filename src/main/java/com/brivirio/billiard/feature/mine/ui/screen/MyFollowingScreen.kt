/*
 * Shows the list of players the user follows, using MyFollowingViewModel's state flow and its
 * one-shot effects. The screen sends Enter on first composition, LoadMore when scrolling nears the
 * end, and retry and click events back to the view model. Each recomposition shows exactly one of
 * four views: loading, first-page error, empty, or the list. Row clicks go to the view model,
 * which replies with an OpenPlayerProfile effect that the screen passes to onOpenPlayerProfile.
 * Rows are keyed by follow id, and a single footer item after them shows paging progress, errors
 * and the end of the list.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brivirio.billiard.core.data.repository.FollowedPlayer
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.MyFollowingUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.MyFollowingUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.MyFollowingViewModel
import com.brivirio.billiard.core.ui.R as CoreUiR

/**
 * The default view model comes from the factory built with the shared mine repository, so callers
 * usually pass only the navigation callbacks. A caller can also supply its own instance.
 */
@Composable
fun MyFollowingScreen(
    onBack: () -> Unit,
    onOpenPlayerProfile: (String) -> Unit = {},
    viewModel: MyFollowingViewModel = androidx.lifecycle.viewmodel.compose.viewModel(
        factory = MyFollowingViewModel.factory(RepositoryProvider.mineRepository),
    ),
) {
    // collectAsState recomposes the screen each time the view model publishes a new state.
    val state by viewModel.state.collectAsState()
    // The load-more effect and the LazyColumn below must share this one list state. If they did
    // not, the effect would watch a list that never scrolls and would never ask for more items.
    val listState = rememberLazyListState()
    val pageBackgroundColor = BilliardTheme.colors.minePageBackground

    // The threshold of 3 goes to the shared paging effect, which decides when the visible items
    // are close enough to the end to send LoadMore.
    PagedLazyListLoadMoreEffect(
        listState = listState,
        onLoadMore = { viewModel.onEvent(MyFollowingUiEvent.LoadMore) },
        threshold = 3,
    )
    // The Unit key makes Enter fire once when the screen enters composition, not on every
    // recomposition. It fires again only if the screen leaves composition and comes back.
    LaunchedEffect(Unit) {
        viewModel.onEvent(MyFollowingUiEvent.Enter)
    }

    // The effect is keyed on the view model and the callback, so a new onOpenPlayerProfile lambda
    // restarts collection with the current callback rather than calling an old one.
    LaunchedEffect(viewModel, onOpenPlayerProfile) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is MyFollowingUiEffect.OpenPlayerProfile -> onOpenPlayerProfile(effect.playerId)
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackgroundColor),
    ) {
        BilliardTopBar(
            title = stringResource(R.string.mine_entry_following),
            onBack = onBack,
        )
        Box(modifier = Modifier.fillMaxSize()) {
            // The branches are checked in order, so loading beats an error and an error beats
            // empty. For example, a state with isInitialLoading true and a leftover initialError
            // still shows the spinner.
            when {
                state.isInitialLoading -> {
                    BilliardLoadingContent(backgroundColor = pageBackgroundColor)
                }

                // Retry here sends RetryInitial, which is a different event from the footer's
                // RetryLoadMore. This lets the view model tell a failed first page apart from a
                // failed later page.
                state.initialError != null -> {
                    BilliardErrorContent(
                        error = state.initialError,
                        onRetry = { viewModel.onEvent(MyFollowingUiEvent.RetryInitial) },
                        backgroundColor = pageBackgroundColor,
                    )
                }

                // An empty success replaces the whole list, so the paging footer is not shown in
                // this case.
                state.isEmptySuccess -> {
                    EmptyFollowingState()
                }

                else -> {
                    // rowSpacing also applies between the last player row and the footer, because
                    // the footer is an item in the same column.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(
                            top = BilliardTheme.dimens.spacingLarge,
                            bottom = BilliardTheme.dimens.spacingLarge,
                        ),
                        verticalArrangement = Arrangement.spacedBy(MyFollowingLayout.rowSpacing),
                    ) {
                        // Player rows are added before the footer, so the footer always stays the
                        // last item in the list.
                        followedPlayerRows(
                            players = state.items,
                            onPlayerClick = { playerId ->
                                viewModel.onEvent(MyFollowingUiEvent.PlayerClicked(playerId))
                            },
                        )
                        // The footer has a fixed key and its own content type, so Compose never
                        // reuses its slot for a player row.
                        item(
                            key = "footer",
                            contentType = "footer",
                        ) {
                            // The footer gets every paging flag and decides for itself what to
                            // show. Its retry sends RetryLoadMore, which retries only the page
                            // that failed.
                            PaginatedLazyColumnFooter(
                                isLoadingMore = state.isLoadingMore,
                                loadMoreError = state.loadMoreError,
                                isEndReached = state.isEndReached,
                                hasItems = state.items.isNotEmpty(),
                                onRetry = {
                                    viewModel.onEvent(MyFollowingUiEvent.RetryLoadMore)
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Items are addressed by index but keyed by followId, so when a page is appended, existing rows
 * keep their state and the scroll position stays put. Lazy lists reject duplicate keys, so each
 * followId in players must be unique. A click reports playerId, not followId.
 */
private fun LazyListScope.followedPlayerRows(
    players: List<FollowedPlayer>,
    onPlayerClick: (String) -> Unit,
) {
    items(
        count = players.size,
        key = { index -> players[index].followId },
        contentType = { "followed_player" },
    ) { index ->
        val player = players[index]
        FollowedPlayerRow(
            player = player,
            onClick = { onPlayerClick(player.playerId) },
        )
    }
}

@Composable
private fun FollowedPlayerRow(
    player: FollowedPlayer,
    onClick: () -> Unit,
) {
    // Falls back to the nationality when there is no English name.
    val secondaryName = player.englishName.ifBlank { player.nationality }
    // A blank flagUrl drops the flag image entirely instead of trying to load an empty model.
    val hasFlag = player.flagUrl.isNotBlank()

    // clickable comes before padding, so the whole row width is tappable, including the horizontal
    // padding. The fixed height keeps every row the same size whichever optional parts are shown.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(MyFollowingLayout.rowHeight)
            .clickable(onClick = onClick)
            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingSmall8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // background comes after clip, so the placeholder colour fills only the circle. It shows
        // while the avatar loads, or stays if the image never arrives.
        AsyncImage(
            model = player.avatarUrl,
            contentDescription = player.playerName,
            modifier = Modifier
                .size(MyFollowingLayout.avatarSize)
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                .background(MyFollowingLayout.placeholderColor),
            contentScale = ContentScale.Crop,
        )
        // weight(1f) gives the text block all the width between the avatar and the arrow. Long
        // names are then cut with an ellipsis instead of pushing the arrow off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(MyFollowingLayout.textBlockSpacing),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingExtraSmall3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // When the name is blank, no empty Text is added, so the flag moves to the start
                // of the line.
                if (player.playerName.isNotBlank()) {
                    Text(
                        text = player.playerName,
                        style = asSingleLine(BilliardTheme.typography.body1),
                        color = BilliardTheme.colors.onSurface,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                if (hasFlag) {
                    AsyncImage(
                        model = player.flagUrl,
                        contentDescription = player.nationality,
                        modifier = Modifier
                            .size(
                                width = MyFollowingLayout.flagWidth,
                                height = MyFollowingLayout.flagHeight,
                            )
                            .clip(RoundedCornerShape(2.dp)),
                        contentScale = ContentScale.FillBounds,
                    )
                }
            }
            // weight(1f, fill = false) lets the caption shrink inside the fixed row height without
            // stretching it. For example, englishName "" and nationality "Nowhere" show "Nowhere".
            // If both are blank, an empty line is still laid out.
            Text(
                text = secondaryName,
                modifier = Modifier.weight(1f, fill = false),
                style = asSingleLine(BilliardTheme.typography.caption),
                color = BilliardPalette.gray666,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // The arrow is only decoration, so it has no content description.
        Image(
            painter = painterResource(id = CoreUiR.drawable.ic_mine_item_arrow),
            contentDescription = null,
            modifier = Modifier
                .width(6.dp)
                .height(10.dp),
        )
    }
}

/**
 * The empty view paints the page background itself, so it looks the same wherever it is placed.
 */
@Composable
private fun EmptyFollowingState() {
    val pageBackgroundColor = BilliardTheme.colors.minePageBackground
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackgroundColor)
            .padding(horizontal = MyFollowingLayout.emptyHorizontalPadding)
            .padding(top = MyFollowingLayout.emptyTopPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingSmall8),
    ) {
        // The headline is limited to one line with the default overflow, so a longer translation
        // is cut off. The sub tip below may wrap.
        androidx.compose.material3.Text(
            text = stringResource(R.string.mine_following_empty_tips),
            style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Normal),
            color = BilliardTheme.colors.onSurface,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
        androidx.compose.material3.Text(
            text = stringResource(R.string.mine_following_empty_sub_tips),
            style = BilliardTheme.typography.caption,
            color = BilliardPalette.gray666,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Both ids are built from the name, so two previews with the same name would get the same keys.
 * The arguments are positional and depend on the order of FollowedPlayer's constructor parameters.
 * hasFlag only makes flagUrl non-blank so that the flag branch is drawn.
 */
private fun previewFollowedPlayer(
    name: String,
    englishName: String = "",
    nationality: String = "",
    hasFlag: Boolean = false,
): FollowedPlayer = FollowedPlayer(
    "preview-$name",
    "preview-player-${name.hashCode()}",
    name,
    "",
    englishName,
    nationality,
    if (hasFlag) "https://www.example.com/flag.png" else "",
)

/**
 * This preview shows both text lines and the flag slot.
 */
@Preview
@Composable
private fun PreviewFollowedPlayerRowWithEnglishNameAndFlag() {
    BilliardTheme {
        FollowedPlayerRow(
            player = previewFollowedPlayer(
                name = "Preview Player",
                englishName = "Preview Player",
                nationality = "Nowhere",
                hasFlag = true,
            ),
            onClick = {},
        )
    }
}

/**
 * englishName is left blank, so the caption falls back to "Nowhere" and no flag is drawn.
 */
@Preview
@Composable
private fun PreviewFollowedPlayerRowNationalityOnly() {
    BilliardTheme {
        FollowedPlayerRow(
            player = previewFollowedPlayer(
                name = "Preview Player",
                nationality = "Nowhere",
            ),
            onClick = {},
        )
    }
}

/**
 * This preview shows the empty view alone, without the top bar.
 */
@Preview
@Composable
private fun PreviewEmptyFollowingState() {
    BilliardTheme {
        EmptyFollowingState()
    }
}
