/*
 * Renders the search results screen from one SearchUiState snapshot and sends every user action
 * back out through callbacks, so the file holds no search data of its own. SearchResultsContent
 * picks a loading, error or results view. The results view pairs a header (a highlighted title,
 * filter chips and, for battles only, type tabs) with either an empty message or a lazy list. In
 * the list, the All filter shows a short preview of each section with no paging. Any other filter
 * shows one full section with a load-more effect and a paging footer. Battle and tournament rows
 * report exposure through trackers remembered per list.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brivirio.billiard.core.analytics.ExposureTracker
import com.brivirio.billiard.core.ui.analytics.rememberExposureTracker
import com.brivirio.billiard.core.ui.analytics.trackUmengExposure
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardMatchListItem
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemVariant
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.SearchBattleType
import com.brivirio.billiard.feature.data.ui.vm.SearchFilter
import com.brivirio.billiard.feature.data.ui.vm.SearchPlayerUi
import com.brivirio.billiard.feature.data.ui.vm.SearchUiState
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs

/**
 * Top-level entry point. The when branches are checked in order, so a loading flag always wins
 * over an error, and an error wins over results. A retry that sets a loading flag therefore shows
 * the spinner even while an old error value is still present in the state.
 */
@Composable
fun SearchResultsContent(
    state: SearchUiState,
    onDismissKeyboard: () -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onRetryLoadMore: () -> Unit,
    onFilterSelected: (SearchFilter) -> Unit,
    onBattleTypeSelected: (SearchBattleType) -> Unit,
    onPlayerClick: (String) -> Unit,
    onBattleClick: (String, Boolean, Boolean, Boolean) -> Unit,
    onBattleReservationClick: (String) -> Unit,
    onTournamentClick: (TournamentDataArgs) -> Unit,
    onArticleClick: (String, Int) -> Unit,
    onVideoClick: (String) -> Unit,
    onBattleExposed: (String, Int) -> Unit = { _, _ -> },
    onTournamentExposed: (String, Int) -> Unit = { _, _ -> },
) {
    // searchError takes precedence over activeInitialError. The second one is shown only when the
    // first is null.
    val error = state.searchError ?: state.activeInitialError
    when {
        state.isSearchLoading || state.activeIsInitialLoading -> {
            BilliardLoadingContent()
        }

        error != null -> {
            BilliardErrorContent(error, onRetry)
        }

        else -> {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The header is drawn above both the empty message and the list. The user can
                // still switch filters or battle types when the current filter has no results.
                SearchResultHeader(
                    state = state,
                    onFilterSelected = onFilterSelected,
                    onBattleTypeSelected = onBattleTypeSelected,
                )
                // The empty message depends on the selected filter. weight(1f) makes it fill
                // whatever height the header leaves in the full-size Column.
                if (state.isSearchEmpty) {
                    BilliardEmptyContent(
                        message = searchEmptyMessage(state.selectedFilter),
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        backgroundColor = SearchVisualTokens.mediaPlaceholderColor,
                    )
                } else {
                    SearchResultList(
                        state = state,
                        onDismissKeyboard = onDismissKeyboard,
                        onLoadMore = onLoadMore,
                        onRetryLoadMore = onRetryLoadMore,
                        onFilterSelected = onFilterSelected,
                        onPlayerClick = onPlayerClick,
                        onBattleClick = onBattleClick,
                        onBattleReservationClick = onBattleReservationClick,
                        onTournamentClick = onTournamentClick,
                        onArticleClick = onArticleClick,
                        onVideoClick = onVideoClick,
                        onBattleExposed = onBattleExposed,
                        onTournamentExposed = onTournamentExposed,
                    )
                }
            }
        }
    }
}

/**
 * Stacks the result title, a horizontally scrollable row of filter chips and, only under the
 * Battle filter, a row of battle type tabs. Each selection is reported through its callback. Which
 * chip or tab looks selected comes only from the state passed in.
 */
@Composable
private fun SearchResultHeader(
    state: SearchUiState,
    onFilterSelected: (SearchFilter) -> Unit,
    onBattleTypeSelected: (SearchBattleType) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
        Text(
            text = buildHighlightedSearchTitle(state = state),
            modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingLarge),
            color = BilliardPalette.gray999,
            maxLines = 1,
            style = BilliardTheme.typography.body1.asSingleLine(),
        )
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingMedium))
        // horizontalScroll comes before padding, so the side padding is part of the scrolled
        // content. The first and last chips line up with the title at rest and scroll away with
        // the row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
            horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // One chip per SearchFilter entry, in the enum's declaration order. Adding an entry
            // adds a chip and also requires new branches in searchEmptyMessage and labelResId,
            // because those when expressions are exhaustive.
            SearchFilter.entries.forEach { filter ->
                SearchFilterChip(
                    filter = filter,
                    selected = state.selectedFilter == filter,
                    onClick = { onFilterSelected(filter) },
                )
            }
        }
        // The battle type tabs exist only under the Battle filter. Switching to any other filter
        // removes them, and the header becomes shorter.
        if (state.selectedFilter == SearchFilter.Battle) {
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingMedium))
            Row(
                modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingLarge),
                horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingMedium),
                verticalAlignment = Alignment.Top,
            ) {
                SearchBattleType.entries.forEach { type ->
                    SearchBattleTypeTab(
                        type = type,
                        selected = state.selectedBattleType == type,
                        onClick = { onBattleTypeSelected(type) },
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
    }
}

/**
 * Builds the grey title line and styles the query part of it in black. The query is inserted into
 * a string resource, and the result is then searched for that query so only its span is styled.
 */
@Composable
private fun buildHighlightedSearchTitle(state: SearchUiState): AnnotatedString = run {
    // Long queries are shortened to 16 characters before being placed in the title.
    val query = state.submittedQuery
        .takeIf { it.length > 16 }
        ?.let { "${it.take(16)}..." }
        ?: state.submittedQuery
    // resultCount is compared with the Long literal 0L. A count of zero uses the no-result
    // template, which receives only the query. Any other count uses the result template with both
    // the query and the count.
    val title = if (state.resultCount == 0L) {
        stringResource(
            R.string.data_search_no_result_title,
            query,
        )
    } else {
        stringResource(
            R.string.data_search_result_title,
            query,
            state.resultCount,
        )
    }
    val queryStyle = SpanStyle(
        color = BilliardPalette.black,
        fontWeight = FontWeight.Normal,
    )
    // Example: the title "Found 5 for cue" with query "cue" gives index 12. That appends "Found 5
    // for " plainly, "cue" in queryStyle, and an empty remainder. indexOf returns the first match,
    // so if the template text contains the query earlier, that earlier occurrence is the one
    // styled.
    buildAnnotatedString {
        val index = title.indexOf(query)
        // If the query cannot be found, for example because a translation changed it, the whole
        // title gets the query style instead of being left unstyled. With an empty query, indexOf
        // returns 0 and all of the title is appended plainly.
        if (index < 0) {
            withStyle(queryStyle) { append(title) }
        } else {
            append(title.substring(0, index))
            withStyle(queryStyle) { append(title.substring(index, index + query.length)) }
            append(title.substring(index + query.length))
        }
    }
}

/**
 * A filter chip with a fixed 48 by 28 dp box, whatever the label length. Selected chips get a
 * filled background plus a border, and unselected chips get only a border, both drawn with the
 * same rounded shape.
 */
@Composable
private fun SearchFilterChip(
    filter: SearchFilter,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusExtraLarge)
    val borderModifier = if (selected) {
        Modifier
            .background(SearchResultLayout.selectedChipBackground, shape)
            .border(1.dp, SearchResultLayout.selectedChipBorder, shape)
    } else {
        Modifier.border(1.dp, SearchResultLayout.inactiveChipBorder, shape)
    }
    // The border and background modifier is applied before clickable, so the whole 48 by 28 dp box
    // is the touch target.
    Box(
        modifier = Modifier
            .size(width = 48.dp, height = 28.dp)
            .then(borderModifier)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(filter.labelResId),
            color = if (selected) SearchResultLayout.selectedChipText else SearchResultLayout.inactiveChipText,
            maxLines = 1,
            style = BilliardTheme.typography.body1,
        )
    }
}

/**
 * A plain text tab with no background or indicator. Selection is shown only by text colour.
 * clickable comes before padding, so the vertical padding counts toward the touch area.
 */
@Composable
private fun SearchBattleTypeTab(
    type: SearchBattleType,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Text(
        text = stringResource(type.labelResId),
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(vertical = BilliardTheme.dimens.spacingExtraSmall),
        color = if (selected) SearchResultLayout.selectedBattleTypeText else SearchResultLayout.inactiveBattleTypeText,
        maxLines = 1,
        style = BilliardTheme.typography.body1,
    )
}

/**
 * Lays out the result sections in a single LazyColumn. Under All, every non-empty section shows a
 * preview with a More link. Under any other filter, only that section is shown in full, followed
 * by the paging footer. The list state and the two exposure trackers are remembered here, so they
 * persist across recompositions of this list.
 */
@Composable
private fun SearchResultList(
    state: SearchUiState,
    onDismissKeyboard: () -> Unit,
    onLoadMore: () -> Unit,
    onRetryLoadMore: () -> Unit,
    onFilterSelected: (SearchFilter) -> Unit,
    onPlayerClick: (String) -> Unit,
    onBattleClick: (String, Boolean, Boolean, Boolean) -> Unit,
    onBattleReservationClick: (String) -> Unit,
    onTournamentClick: (TournamentDataArgs) -> Unit,
    onArticleClick: (String, Int) -> Unit,
    onVideoClick: (String) -> Unit,
    onBattleExposed: (String, Int) -> Unit,
    onTournamentExposed: (String, Int) -> Unit,
) {
    val listState = rememberLazyListState()
    // Battles and tournaments each get their own tracker, keyed by item id through
    // trackUmengExposure. Player, news and video rows are not tracked.
    val battleExposureTracker = rememberExposureTracker(
        onExposed = onBattleExposed,
    )
    val tournamentExposureTracker = rememberExposureTracker(
        onExposed = onTournamentExposed,
    )
    // The "All" filter shows a preview of at most three items per section and no paging.
    val showPreview = state.selectedFilter == SearchFilter.All
    // Load-more is wired only in the paged mode. The filter and battle type pair is passed as
    // requestKey, so together they identify the list being paged.
    if (!showPreview) {
        PagedLazyListLoadMoreEffect(
            listState = listState,
            requestKey = state.selectedFilter to state.selectedBattleType,
            onLoadMore = onLoadMore,
        )
    }
    // A tap anywhere on the list dismisses the keyboard. detectTapGestures handles the tap in this
    // pointerInput block.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                detectTapGestures(onTap = { onDismissKeyboard() })
            },
        state = listState,
    ) {
        // Records whether an earlier section has already emitted rows. The preview gaps are
        // therefore inserted only between sections, never above the first one shown.
        var hasSection = false
        if (state.selectedFilter == SearchFilter.All || state.selectedFilter == SearchFilter.Player) {
            // Under All, the list is cut to the preview count. Under Player, the whole loaded page
            // is used. If the list is empty, the section emits nothing, not even its header.
            val items = if (showPreview) state.playerPage.items.take(SearchResultLayout.AllSectionPreviewCount) else state.playerPage.items
            if (items.isNotEmpty()) {
                item(key = "player_header", contentType = "section_header") {
                    SearchSectionHeader(
                        title = stringResource(R.string.data_search_filter_player),
                        showMore = showPreview && state.playerPage.total > items.size,
                        onMore = { onFilterSelected(SearchFilter.Player) },
                    )
                }
                // Each section prefixes its keys with its own type. The same id in two sections
                // then cannot collide, because LazyColumn requires keys to be unique.
                items(
                    items = items,
                    key = { "player_${it.id}" },
                    contentType = { "player" },
                ) { item ->
                    SearchPlayerItem(
                        ui = item,
                        onClick = { onPlayerClick(item.id) },
                    )
                }
                hasSection = true
            }
        }

        // Battles differ from the other sections. Only the preview gets a header; the Battle
        // filter shows a flat list with no header, using different key prefixes.
        if (state.selectedFilter == SearchFilter.All || state.selectedFilter == SearchFilter.Battle) {
            val items = if (showPreview) state.battlePage.items.take(SearchResultLayout.AllSectionPreviewCount) else state.battlePage.items
            if (items.isNotEmpty()) {
                // Under All, a gap goes in before this section only if the player section produced
                // rows.
                if (showPreview && hasSection) {
                    searchSectionGap("gap_before_battle")
                }
                if (showPreview) {
                    item(key = "battle_header", contentType = "section_header") {
                        SearchSectionHeader(
                            title = stringResource(R.string.data_search_filter_battle),
                            showMore = state.battlePage.total > items.size,
                            onMore = { onFilterSelected(SearchFilter.Battle) },
                        )
                    }
                    // The items use count and index instead of the item overload, so each row
                    // knows its position. Only rows before the last index draw a divider.
                    items(
                        count = items.size,
                        key = { index -> "battle_preview_${items[index].id}" },
                        contentType = { "battle" },
                    ) { index ->
                        val item = items[index]
                        SearchBattleItem(
                            model = item,
                            onClick = { onBattleClick(item.id, false, false, item.hasLive) },
                            onReplayClick = { onBattleClick(item.id, true, false, item.hasLive) },
                            onLiveClick = { onBattleClick(item.id, false, true, item.hasLive) },
                            onReservationClick = { onBattleReservationClick(item.id) },
                            showDivider = index < items.lastIndex,
                            modifier = Modifier
                                .trackUmengExposure(
                                    key = item.id,
                                    tracker = battleExposureTracker,
                                ),
                        )
                    }
                } else {
                    // Full battle list for the Battle filter. Its rows are emitted with keys
                    // prefixed battle_, which differ from the battle_preview_ keys used under All.
                    searchBattleFlatList(
                        battles = items,
                        onBattleClick = onBattleClick,
                        onBattleReservationClick = onBattleReservationClick,
                        battleExposureTracker = battleExposureTracker,
                    )
                }
                // Set after either branch, so a later section under All adds its gap after battles
                // in both cases.
                hasSection = true
            }
        }

        // The tournament, news and video sections always emit their header, under their own filter
        // too. Only under All can the header show More.
        if (state.selectedFilter == SearchFilter.All || state.selectedFilter == SearchFilter.Tournament) {
            val items = if (showPreview) {
                state.tournamentPage.items.take(SearchResultLayout.AllSectionPreviewCount)
            } else {
                state.tournamentPage.items
            }
            if (items.isNotEmpty()) {
                if (showPreview && hasSection) {
                    searchSectionGap("gap_before_tournament")
                }
                item(key = "tournament_header", contentType = "section_header") {
                    SearchSectionHeader(
                        title = stringResource(R.string.data_search_filter_match),
                        showMore = showPreview && state.tournamentPage.total > items.size,
                        onMore = { onFilterSelected(SearchFilter.Tournament) },
                    )
                }
                items(
                    items = items,
                    key = { "tournament_${it.id}" },
                    contentType = { "tournament" },
                ) { item ->
                    TournamentListItem(
                        tournament = item,
                        onClick = { onTournamentClick(item.openArgs) },
                        modifier = Modifier.trackUmengExposure(
                            key = item.id,
                            tracker = tournamentExposureTracker,
                        ),
                    )
                }
                hasSection = true
            }
        }

        // Articles forward both the id and the item's contentType. Videos below reuse the same row
        // composable but forward only the id.
        if (state.selectedFilter == SearchFilter.All || state.selectedFilter == SearchFilter.News) {
            val items = if (showPreview) state.newsPage.items.take(SearchResultLayout.AllSectionPreviewCount) else state.newsPage.items
            if (items.isNotEmpty()) {
                if (showPreview && hasSection) {
                    searchSectionGap("gap_before_news")
                }
                item(key = "news_header", contentType = "section_header") {
                    SearchSectionHeader(
                        title = stringResource(R.string.data_search_filter_news),
                        showMore = showPreview && state.newsPage.total > items.size,
                        onMore = { onFilterSelected(SearchFilter.News) },
                    )
                }
                items(
                    items = items,
                    key = { "news_${it.id}" },
                    contentType = { "news" },
                ) { item ->
                    SearchArticleItem(
                        item = item,
                        onClick = { onArticleClick(item.id, item.contentType) },
                    )
                }
                hasSection = true
            }
        }

        // Video is the last section in the list, so nothing after it reads hasSection, and this
        // branch leaves the flag unchanged.
        if (state.selectedFilter == SearchFilter.All || state.selectedFilter == SearchFilter.Video) {
            val items = if (showPreview) state.videoPage.items.take(SearchResultLayout.AllSectionPreviewCount) else state.videoPage.items
            if (items.isNotEmpty()) {
                if (showPreview && hasSection) {
                    searchSectionGap("gap_before_video")
                }
                item(key = "video_header", contentType = "section_header") {
                    SearchSectionHeader(
                        title = stringResource(R.string.data_search_filter_video),
                        showMore = showPreview && state.videoPage.total > items.size,
                        onMore = { onFilterSelected(SearchFilter.Video) },
                    )
                }
                items(
                    items = items,
                    key = { "video_${it.id}" },
                    contentType = { "video" },
                ) { item ->
                    SearchArticleItem(
                        item = item,
                        onClick = { onVideoClick(item.id) },
                    )
                }
            }
        }
        // The footer is present in paged mode even when the section is empty. It reads the
        // active-filter loading, error, end and has-items fields so it can show progress, a retry
        // action or the end state.
        if (!showPreview) {
            item(key = "paging_footer", contentType = "paging_footer") {
                PaginatedLazyColumnFooter(
                    isLoadingMore = state.activeIsLoadingMore,
                    loadMoreError = state.activeLoadMoreError,
                    isEndReached = state.activeIsEndReached,
                    hasItems = state.activeHasItems,
                    onRetry = onRetryLoadMore,
                )
            }
        }
    }
}

/**
 * Places the section title at the start and, when showMore is set, a More label at the end. Both
 * have the same 16 dp top padding so they sit on the same line. Only the More label is clickable.
 */
@Composable
private fun SearchSectionHeader(
    title: String,
    showMore: Boolean,
    onMore: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = BilliardTheme.dimens.spacingLarge),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(top = 16.dp),
            color = BilliardTheme.colors.onSurface,
            style = BilliardTheme.typography.subtitle700.asSingleLine(),
        )
        if (showMore) {
            Row(
                modifier = Modifier
                    .clickable(onClick = onMore)
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.data_search_more),
                    color = BilliardPalette.gray666,
                    style = BilliardTheme.typography.body1.asSingleLine(),
                )
            }
        }
    }
}

/**
 * A fixed 56 dp player row with a circular 44 dp avatar and the name, plus the English name when
 * present and a trailing chevron. The caller's modifier is applied first, so any size or padding
 * it sets comes before the row's own.
 */
@Composable
internal fun SearchPlayerItem(
    ui: SearchPlayerUi,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = BilliardTheme.dimens.spacingLarge,
                    end = BilliardTheme.dimens.spacingLarge,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The placeholder background is drawn under the clipped image, so an avatar that is
            // missing or still loading shows as a grey circle.
            AsyncImage(
                model = ui.avatarUrl,
                contentDescription = ui.name,
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                    .background(SearchVisualTokens.mediaPlaceholderColor),
                contentScale = ContentScale.Crop,
            )
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingMedium))
            Column(
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp)
                    .padding(top = BilliardTheme.dimens.spacingSmall),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = ui.name,
                    color = BilliardTheme.colors.onSurface,
                    style = BilliardTheme.typography.body1.asSingleLine(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A blank English name removes the second line and its spacer, leaving only the
                // name at the top of the text column.
                if (ui.englishName.isNotBlank()) {
                    Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Text(
                            text = ui.englishName,
                            color = BilliardPalette.gray666,
                            style = BilliardTheme.typography.caption,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            Icon(
                painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_mine_item_arrow),
                contentDescription = null,
                modifier = Modifier.size(
                    width = SearchResultLayout.itemChevronWidth,
                    height = SearchResultLayout.itemChevronHeight,
                ),
                tint = Color(0xFF6E737A),
            )
        }
    }
}

/**
 * Adapts a battle row to the shared match list item, using the Search variant and this screen's
 * divider colour. The four callbacks and the modifier are passed through unchanged.
 */
@Composable
private fun SearchBattleItem(
    model: BilliardMatchListItemUiModel,
    onClick: () -> Unit,
    onReplayClick: () -> Unit,
    onLiveClick: () -> Unit,
    onReservationClick: () -> Unit,
    showDivider: Boolean = true,
    modifier: Modifier = Modifier,
) {
    BilliardMatchListItem(
        item = model,
        variant = BilliardMatchListItemVariant.Search,
        onClick = onClick,
        onReservationClick = onReservationClick,
        onReplayClick = onReplayClick,
        onLiveClick = onLiveClick,
        dividerColor = SearchResultLayout.battleDividerColor,
        showDivider = showDivider,
        modifier = modifier,
    )
}

/**
 * Emits one spacer item. The key is supplied by the caller and must be unique for each gap, which
 * is why each section passes its own name.
 */
private fun LazyListScope.searchSectionGap(key: String) {
    item(key = key, contentType = "section_gap") {
        searchResultSectionGap()
    }
}

/**
 * Emits one lazy item per battle, keyed battle_ plus its id. A divider is drawn under each row
 * except the last, and each row reports exposure to the tracker it is given.
 */
private fun LazyListScope.searchBattleFlatList(
    battles: List<BilliardMatchListItemUiModel>,
    onBattleClick: (String, Boolean, Boolean, Boolean) -> Unit,
    onBattleReservationClick: (String) -> Unit,
    battleExposureTracker: ExposureTracker,
) {
    battles.forEachIndexed { index, item ->
        item(key = "battle_${item.id}", contentType = "battle") {
            SearchBattleItem(
                model = item,
                onClick = { onBattleClick(item.id, false, false, item.hasLive) },
                onReplayClick = { onBattleClick(item.id, true, false, item.hasLive) },
                onLiveClick = { onBattleClick(item.id, false, true, item.hasLive) },
                onReservationClick = { onBattleReservationClick(item.id) },
                showDivider = index < battles.lastIndex,
                modifier = Modifier.trackUmengExposure(
                    key = item.id,
                    tracker = battleExposureTracker,
                ),
            )
        }
    }
}

/**
 * Chooses the empty state text for the selected filter. The when is exhaustive over SearchFilter,
 * so a new filter must add its own message here before this compiles.
 */
@Composable
private fun searchEmptyMessage(filter: SearchFilter): String {
    val resId = when (filter) {
        SearchFilter.All -> R.string.data_search_no_result_desc
        SearchFilter.Player -> R.string.data_search_no_player_desc
        SearchFilter.Battle -> R.string.data_search_no_battle_desc
        SearchFilter.Tournament -> R.string.data_search_no_tournament_desc
        SearchFilter.News -> R.string.data_search_no_news_desc
        SearchFilter.Video -> R.string.data_search_no_video_desc
    }
    return stringResource(resId)
}

/**
 * Chip labels for each filter. Tournament uses the match string, which the tournament section
 * header also uses, so the chip and the header always read the same.
 */
private val SearchFilter.labelResId: Int
    get() = when (this) {
        SearchFilter.All -> R.string.data_search_filter_all
        SearchFilter.Player -> R.string.data_search_filter_player
        SearchFilter.Battle -> R.string.data_search_filter_battle
        SearchFilter.Tournament -> R.string.data_search_filter_match
        SearchFilter.News -> R.string.data_search_filter_news
        SearchFilter.Video -> R.string.data_search_filter_video
    }

/**
 * Tab labels for the three battle types. They are read only by SearchBattleTypeTab, which appears
 * only under the Battle filter.
 */
private val SearchBattleType.labelResId: Int
    get() = when (this) {
        SearchBattleType.All -> R.string.data_search_battle_type_all
        SearchBattleType.Live -> R.string.data_search_battle_type_live
        SearchBattleType.Replay -> R.string.data_search_battle_type_replay
    }
