/*
 * Shows a paged two-column grid of highlight and replay cards, with a popup that filters the list
 * by platform. HighlightReplayScreen connects a HighlightReplayViewModel to the stateless
 * HighlightReplayScreenContent. It collects the view model's state, sends Enter once, and runs
 * one-shot effects for navigation and toasts. Every user action goes back to the view model as a
 * HighlightReplayUiEvent through a single onEvent callback. The content picks a loading, error,
 * empty or grid body from the paged list state. The grid asks for further pages through
 * PagedLazyGridLoadMoreEffect, and only while no request is running, the end has not been reached
 * and no load-more error is pending.
 */
package com.brivirio.billiard.feature.news.ui.screen

import coil.request.ImageRequest
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.grid.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.brivirio.billiard.core.data.repository.EventPlatform
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardFilterIcon
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.paging.PagedLazyGridLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayListUiState
import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiEffect
import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiEvent
import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayUiItem
import com.brivirio.billiard.feature.news.ui.vm.HighlightReplayViewModel

/**
 * Event highlight / replay grid.
 */
@Composable
fun HighlightReplayScreen(
    onBack: () -> Unit,
    onOpenMatchDetail: (String) -> Unit,
    repository: MatchRepository = RepositoryProvider.matchRepository,
    viewModel: HighlightReplayViewModel = viewModel(
        factory = HighlightReplayViewModel.factory(repository)
    ),
) {
    // Each new state value from the view model recomposes the content below, so the UI is always
    // drawn from the latest state snapshot.
    val state by viewModel.state.collectAsState()
    // The context is read here, during composition, because the effect collector below needs it to
    // build Toast text from resource ids.
    val context = LocalContext.current

    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition. If the screen leaves composition and comes back, Enter is sent again.
    LaunchedEffect(Unit) {
        viewModel.onEvent(HighlightReplayUiEvent.Enter)
    }
    // The collector is keyed on the view model, so it restarts only when a different instance is
    // passed in. Navigation and toasts are handled here as side effects instead of being drawn
    // from state.
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { effect ->
            when (effect) {
                // The back navigation runs the caller's onBack. A match click runs
                // onOpenMatchDetail with the id carried by the effect.
                HighlightReplayUiEffect.NavigateBack -> onBack()
                is HighlightReplayUiEffect.OpenMatchDetail -> onOpenMatchDetail(effect.matchId)
                is HighlightReplayUiEffect.ShowToast ->
                    Toast.makeText(context, context.getString(effect.messageResId), Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Only the state and the event callback are passed on, so the content can be rendered with
    // hand-built state, as the preview at the end of the file does.
    HighlightReplayScreenContent(
        state = state,
        onEvent = viewModel::onEvent,
    )
}

/**
 * Draws only from the given state and sends no events itself except through onEvent, so it keeps
 * no logic of its own beyond picking which body to show.
 */
@Composable
fun HighlightReplayScreenContent(
    state: HighlightReplayListUiState,
    onEvent: (HighlightReplayUiEvent) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = BilliardTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The top bar and the dropdown share this Box, so the Popup is placed relative to the
        // Box's bounds. TopEnd alignment there puts the menu at the right edge, under the filter
        // action.
        Box {
            BilliardTopBar(
                title = stringResource(R.string.news_highlight_replay_title),
                onBack = { onEvent(HighlightReplayUiEvent.BackClicked) },
                actions = {
                    if (state.platforms.isNotEmpty()) {
                        // The interaction source is remembered so it survives recomposition.
                        // Together with indication = null, it makes the filter button show no
                        // ripple when pressed.
                        val interactionSource = remember { MutableInteractionSource() }
                        Box(
                            modifier = Modifier
                                .size(BilliardTheme.dimens.iconLarge)
                                .testTag("highlight_replay_filter_button")
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                ) { onEvent(HighlightReplayUiEvent.TogglePlatformFilter) },
                            contentAlignment = Alignment.Center,
                        ) {
                            // The icon shows as checked only for an index above 0, so index 0
                            // counts as the unfiltered choice. For example, index 0 shows an
                            // unchecked icon and index 2 shows a checked one.
                            BilliardFilterIcon(
                                isCheck = state.selectedPlatformIndex > 0,
                            )
                        }
                    }
                },
            )
            // Both conditions must hold, so a visibility flag left on while the platform list is
            // empty still shows no popup.
            HighlightReplayPlatformDropdown(
                expanded = state.isPlatformFilterVisible && state.platforms.isNotEmpty(),
                platforms = state.platforms,
                selectedIndex = state.selectedPlatformIndex,
                onDismiss = { onEvent(HighlightReplayUiEvent.DismissPlatformFilter) },
                onSelected = { onEvent(HighlightReplayUiEvent.PlatformSelected(it)) },
            )
        }

        val pagedState = state.list
        // Branch order matters. The loading and error screens apply only before any page has
        // loaded (pageNum < 1). For example, pageNum 0 while loading shows the spinner, but
        // pageNum 1 while loading falls through and keeps the grid on screen.
        when {
            pagedState.isInitialLoading &&
                pagedState.pageNum < 1 -> {
                BilliardLoadingContent(modifier = Modifier.weight(1f))
            }

            // An initial error replaces the whole body only when no page exists yet. After the
            // first page, errors are shown by the grid footer instead.
            pagedState.initialError != null &&
                pagedState.pageNum < 1 -> {
                BilliardErrorContent(
                    error = pagedState.initialError,
                    onRetry = { onEvent(HighlightReplayUiEvent.RetryInitial) },
                    modifier = Modifier.weight(1f),
                )
            }

            // The empty message is checked only after the loading and error cases, so a first load
            // that is still running or has failed never shows as empty.
            pagedState.isEmptySuccess -> {
                BilliardEmptyContent(
                    message = stringResource(R.string.news_highlight_replay_empty),
                    modifier = Modifier.weight(1f),
                )
            }

            else -> {
                // The selected platform index is the request key, so the load-more effect gets a
                // new key whenever the filter changes.
                HighlightReplayGrid(
                    state = pagedState,
                    requestKey = state.selectedPlatformIndex,
                    onEvent = onEvent,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun HighlightReplayGrid(
    state: PagedListUiState<HighlightReplayUiItem>,
    requestKey: Any?,
    onEvent: (HighlightReplayUiEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The grid state is remembered at this place in composition and is shared with the load-more
    // effect, which watches its scroll position.
    val gridState = rememberLazyGridState()
    // Loading more is allowed only when no initial load, refresh or page load is running, the end
    // is not reached and no load-more error is pending. After an error, automatic paging stops
    // until RetryLoadMore is sent from the footer.
    val canLoadMore = !state.isInitialLoading &&
            !state.isRefreshing &&
            !state.isLoadingMore &&
            !state.isEndReached &&
            state.loadMoreError == null

    // A null request key is replaced by Unit, so the effect always receives a non-null key.
    PagedLazyGridLoadMoreEffect(
        gridState = gridState,
        onLoadMore = { onEvent(HighlightReplayUiEvent.LoadMore) },
        requestKey = requestKey ?: Unit,
        enabled = canLoadMore,
    )

    // The grid always has exactly two columns, whatever the screen width. Padding and spacing come
    // from the theme dimensions.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier
            .fillMaxSize()
            .testTag("highlight_replay_grid"),
        state = gridState,
        contentPadding = PaddingValues(
            start = BilliardTheme.dimens.spacingLarge,
            top = BilliardTheme.dimens.spacingLarge,
            end = BilliardTheme.dimens.spacingLarge,
            bottom = BilliardTheme.dimens.spacingLarge,
        ),
        verticalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingSmall8),
        horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingSmall8),
    ) {
        // Each card is keyed by item.id so cards keep their identity when new pages are appended.
        // Lazy grids reject duplicate keys, so ids must be unique within the list.
        itemsIndexed(
            items = state.items,
            key = { _, item -> item.id },
        ) { _, item ->
            HighlightReplayGridCard(
                item = item,
                onClick = { 
                    onEvent(HighlightReplayUiEvent.ItemClicked(matchId = item.id)) 
                },
            )
        }
        // The footer spans all columns through maxLineSpan. Its fixed string key stays clear of
        // item keys as long as no item id equals that string.
        item(
            key = "highlight_replay_footer",
            span = { GridItemSpan(maxLineSpan) },
        ) {
            // The error is passed on only as a flag, because the footer shows a retry button and
            // never the error text.
            HighlightReplayFooter(
                isLoadingMore = state.isLoadingMore,
                endReached = state.isEndReached,
                loadMoreError = state.loadMoreError != null,
                onRetry = { onEvent(HighlightReplayUiEvent.RetryLoadMore) },
            )
        }
    }
}

@Composable
private fun HighlightReplayFooter(
    isLoadingMore: Boolean,
    endReached: Boolean,
    loadMoreError: Boolean,
    onRetry: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = BilliardTheme.dimens.spacingMedium),
        contentAlignment = Alignment.Center,
    ) {
        // Priority runs from loading, to error, to end of list. If none of these holds, the padded
        // Box stays empty but still takes up vertical space at the bottom of the grid.
        when {
            isLoadingMore -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(BilliardTheme.dimens.iconMedium),
                    color = BilliardTheme.colors.primary,
                    strokeWidth = 2.dp,
                )
            }

            loadMoreError -> {
                // Retry sends RetryLoadMore, which is the only way past the load-more error that
                // keeps canLoadMore false.
                TextButton(onClick = onRetry) {
                    Text(text = stringResource(R.string.common_retry))
                }
            }

            endReached -> {
                Text(
                    text = stringResource(R.string.news_highlight_replay_no_more),
                    color = BilliardPalette.gray666,
                    style = BilliardTheme.typography.caption.asSingleLine(),
                )
            }
        }
    }
}

/**
 * Builds one card: a square cover with a play badge, two player rows beside a versus icon, and a
 * date line. The whole card is one clickable button.
 */
@Composable
internal fun HighlightReplayGridCard(
    item: HighlightReplayUiItem,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)

    // The Surface paints the card white with rounded corners. Clickable carries Role.Button so
    // accessibility services announce the card as a button.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                role = Role.Button,
                onClick = onClick,
            )
            .testTag("highlight_replay_item_${item.id}"),
        shape = shape,
        color = Color.White,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // aspectRatio(1f) makes the cover area exactly as tall as the column is wide.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                // Fall back to the bundled background when there is no cover image.
                if (item.coverUrl.isNotBlank()) {
                    // contentDescription becomes null when the title is blank, so accessibility
                    // tools skip the image instead of reading empty text.
                    AsyncImage(
                        model = rememberNewsImageRequest(item.coverUrl),
                        contentDescription = item.title.ifBlank { null },
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // The fallback background is drawn as an Icon with Color.Unspecified tint, so
                    // its own colours are kept.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_wonderful_replay_bg),
                        contentDescription = item.title.ifBlank { null },
                        modifier = Modifier.fillMaxSize(),
                        tint = Color.Unspecified,
                    )
                }
                // The play badge sits at the centre of the cover, on top of either the image or
                // the fallback.
                Icon(
                    painter = painterResource(id = R.drawable.ic_highlight_replay),
                    contentDescription = stringResource(R.string.news_video_play),
                    modifier = Modifier
                        .size(40.dp)
                        .align(Alignment.Center),
                    tint = Color.Unspecified,
                )
            }

            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingMedium))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingMedium))
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The first player's avatar is clipped to a circle at the small icon size
                        // and cropped to fill it.
                        AsyncImage(
                            model = rememberNewsImageRequest(item.leftUrl),
                            contentDescription = null,
                            modifier = Modifier
                                .size(BilliardTheme.dimens.iconSmall)
                                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle)),
                            contentScale = ContentScale.Crop,
                        )
                        // The name fills the rest of the row and is cut to one ellipsized line, so
                        // long names never push the versus icon out of the row.
                        Text(
                            text = item.leftPlayer,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = BilliardTheme.dimens.spacingExtraSmall)
                                .wrapContentHeight(Alignment.CenterVertically),
                            color = BilliardTheme.colors.monthTextColor,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = BilliardTheme.typography.caption.asSingleLine(),
                        )
                    }
                    Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The second player's row repeats the first one's layout with the
                        // right-side fields.
                        AsyncImage(
                            model = rememberNewsImageRequest(item.rightUrl),
                            contentDescription = null,
                            modifier = Modifier
                                .size(BilliardTheme.dimens.iconSmall)
                                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle)),
                            contentScale = ContentScale.Crop,
                        )
                        Text(
                            text = item.rightPlayer,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = BilliardTheme.dimens.spacingExtraSmall)
                                .wrapContentHeight(Alignment.CenterVertically),
                            color = BilliardTheme.colors.monthTextColor,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = BilliardTheme.typography.caption.asSingleLine(),
                        )
                    }
                }
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingMedium))
                // The versus icon has a fixed 24x48 dp size. The weighted column on its left takes
                // the width that remains.
                Icon(
                    painter = painterResource(id = R.drawable.ic_home_vs),
                    contentDescription = null,
                    modifier = Modifier
                        .width(24.dp)
                        .height(48.dp),
                    tint = Color.Unspecified,
                )
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingMedium))
            }

            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall8))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingMedium))
                Icon(
                    painter = painterResource(id = R.drawable.ic_calendar_tick),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color.Unspecified,
                )
                // The time is cut to its first 10 characters. For example, "2025-01-01 19:30"
                // becomes "2025-01-01", and a shorter string is shown as it is.
                Text(
                    text = if (item.time.length > 10) item.time.substring(0, 10) else item.time,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = BilliardTheme.dimens.spacingExtraSmall)
                        .wrapContentHeight(Alignment.CenterVertically),
                    color = BilliardPalette.gray999,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = BilliardTheme.typography.caption.asSingleLine(),
                )
            }
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingMedium))
        }
    }
}

/**
 * Lists the platforms in a popup menu. The selected row is marked with colour, bold text and a
 * checkmark, and a tap reports that row's index.
 */
@Composable
private fun HighlightReplayPlatformDropdown(
    expanded: Boolean,
    platforms: List<EventPlatform>,
    selectedIndex: Int,
    onDismiss: () -> Unit,
    onSelected: (Int) -> Unit,
) {
    // Returning early keeps the Popup out of composition entirely while the menu is collapsed.
    if (!expanded) return

    val density = LocalDensity.current
    // IntOffset is measured in pixels, so the dp offsets are turned into pixels with the current
    // density.
    val xOffsetPx = with(density) { HighlightReplayFilterMenuLayout.OffsetX.roundToPx() }
    // The vertical offset adds the filter button height to OffsetY, which places the menu below
    // the top-bar action instead of over it.
    val yOffsetPx = with(density) {
        (BilliardTheme.dimens.iconLarge + HighlightReplayFilterMenuLayout.OffsetY).roundToPx()
    }

    // A focusable popup takes focus, so a back press or a tap outside calls onDismissRequest. That
    // sends DismissPlatformFilter.
    Popup(
        alignment = Alignment.TopEnd,
        offset = IntOffset(
            x = xOffsetPx,
            y = yOffsetPx,
        ),
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true),
    ) {
        Surface(
            shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium),
            color = Color.White,
            tonalElevation = HighlightReplayFilterMenuLayout.Elevation,
            shadowElevation = HighlightReplayFilterMenuLayout.Elevation,
        ) {
            // IntrinsicSize.Max makes the column as wide as its widest option, so every row has
            // the same width.
            Column(
                modifier = Modifier
                    .width(IntrinsicSize.Max)
                    .background(
                        Color.White,
                        RoundedCornerShape(BilliardTheme.dimens.radiusMedium),
                    )
                    .padding(vertical = BilliardTheme.dimens.spacingExtraSmall),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The index passed to onSelected is the platform's position in this list. It is
                // the same scale as selectedIndex, where 0 counts as the unfiltered choice.
                platforms.forEachIndexed { index, platform ->
                    val isSelected = index == selectedIndex
                    val optionShape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
                    DropdownMenuItem(
                        text = {
                            Text(
                                text = platform.name,
                                color = if (isSelected) {
                                    BilliardPalette.color12B978
                                } else {
                                    Color(0xFF102023)
                                },
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = BilliardTheme.typography.body1
                                    .copy(
                                        fontWeight = if (isSelected) {
                                            FontWeight.Bold
                                        } else {
                                            FontWeight.Normal
                                        },
                                    )
                                    .asSingleLine(),
                            )
                        },
                        onClick = { onSelected(index) },
                        trailingIcon = if (isSelected) {
                            {
                                // Only the selected row gets a trailing checkmark. It is tinted
                                // with the same accent colour as the selected text.
                                androidx.compose.material3.Icon(
                                    painter = painterResource(id = R.drawable.ic_checkmark),
                                    contentDescription = null,
                                    modifier = Modifier.size(16.dp),
                                    tint = BilliardPalette.color12B978,
                                )
                            }
                        } else {
                            // Unselected rows pass null, so no trailing slot is laid out for them.
                            null
                        },
                        modifier = Modifier
                            .testTag("highlight_replay_filter_option_$index")
                            .padding(
                            horizontal = BilliardTheme.dimens.spacingExtraSmall,
                        )
                            .background(Color.White, optionShape)
                            .clip(optionShape),
                    )
                }
            }
        }
    }
}


/**
 * Renders the content with one item, no platforms and no view model, so the filter button and
 * popup are absent.
 */
@Preview
@Composable
private fun HighlightReplayScreenPreview() {
    com.brivirio.billiard.core.ui.theme.BilliardTheme {
        // pageNum 1 with no loading or error flags sends the content to the grid branch. The blank
        // coverUrl shows the bundled background.
        HighlightReplayScreenContent(
            state = HighlightReplayListUiState(
                list = PagedListUiState(
                    items = listOf(
                        HighlightReplayUiItem(
                            id = "1",
                            title = "Highlight",
                            coverUrl = "",
                            leftPlayer = "Player A",
                            leftUrl = "",
                            rightPlayer = "Player B",
                            rightUrl = "",
                            time = "2025-01-01 19:30",
                        ),
                    ),
                    pageNum = 1,
                ),
            ),
            onEvent = {},
        )
    }
}

/** Coil request for a cover image, rebuilt only when the URL changes. */
@Composable
internal fun rememberNewsImageRequest(url: String): ImageRequest {
    val context = LocalContext.current
    // Crossfade fades the image in when it finishes loading instead of making it appear all at
    // once.
    return remember(url) { ImageRequest.Builder(context).data(url).crossfade(true).build() }
}
