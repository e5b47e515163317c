/*
 * Renders a paged tournament list in Compose. On first load it shows a full-screen loader or a
 * retryable error. Otherwise it shows a pull-to-refresh box with a search header, holding either
 * an empty message or a lazy list of tournament cards followed by a paging footer and a bottom
 * spacer. TournamentListContent owns the scroll state, the search-reveal state and the URL of the
 * previewed image, and hands them to TournamentListBody, which turns user actions into
 * TournamentListUiEvent values sent to onEvent. Each card keeps reserved row heights when fields
 * are blank, and date strings are parsed and reformatted, with any parse failure hiding the time
 * row.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.brivirio.billiard.core.ui.analytics.rememberExposureTracker
import com.brivirio.billiard.core.ui.analytics.trackExposure
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardImageGallery
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardPullToRefreshBox
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PagedListUiState
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs
import com.brivirio.billiard.feature.data.ui.vm.TournamentListItemStatus
import com.brivirio.billiard.feature.data.ui.vm.TournamentListItemUiModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentListUiEvent

/**
 * 赛事列表内容区（可与顶部 [DataRevealSearchBar] 共存）。
 *
 * - 支持首屏加载、空态/错误态、下拉刷新与上拉加载更多；
 * - 列表滚动时通过 [LazyListState] 检测"是否距离底部较近"以自动触发更多数据。
 */
@Composable
fun TournamentListContent(
    state: PagedListUiState<TournamentListItemUiModel>,
    onEvent: (TournamentListUiEvent) -> Unit,
    onTournamentClick: (TournamentListItemUiModel) -> Unit,
    onSearchClick: () -> Unit = {},
    onGuideItemHole: (Int, Rect) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier,
) {
    // Hoisted here so the load-more effect below and the LazyColumn in TournamentListBody observe
    // the same scroll position.
    val listState = rememberLazyListState()
    // Shared by both refresh paths, the search header's visibility and the LazyColumn's
    // nested-scroll connection, which ties list scrolling to the header.
    val searchReveal = rememberDataSearchRevealState()
    // URL of the thumbnail open in the gallery, where null means no preview; a thumbnail tap sets
    // it through onPreviewImage and the gallery's dismiss clears it.
    var previewImageUrl by remember { mutableStateOf<String?>(null) }
    // 监听滚动到接近底部，触发加载更多。
    PagedLazyListLoadMoreEffect(
        listState = listState,
        onLoadMore = { onEvent(TournamentListUiEvent.LoadMore) },
    )
    // Keyed on the refreshing flag, so the effect restarts on every change but acts only when it
    // turns true; this also hides the header when a refresh starts from somewhere other than the
    // pull gesture, which hides it itself in onRefresh.
    LaunchedEffect(state.isRefreshing) {
        if (state.isRefreshing) {
            searchReveal.hide()
        }
    }
    // Passed as a composable lambda so the pull-to-refresh box decides where the header goes; it
    // reads searchReveal.visible when invoked.
    val searchHeader = @Composable {
        DataRevealSearchBar(
            visible = searchReveal.visible,
            onClick = onSearchClick,
            placeholder = stringResource(R.string.data_pull_search_tournament_player_hint),
            backgroundColor = BilliardPalette.background,
        )
    }

    // The body is the only child, and weight(1f) gives it all of the column's height, with the
    // column supplying the surface background behind every state.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Refresh hides the search header before sending Refresh, so the header is already
        // collapsing when the refresh indicator appears.
        TournamentListBody(
            state = state,
            listState = listState,
            onEvent = onEvent,
            onTournamentClick = onTournamentClick,
            onRefresh = {
                searchReveal.hide()
                onEvent(TournamentListUiEvent.Refresh)
            },
            onPreviewImage = { previewImageUrl = it },
            onGuideItemHole = onGuideItemHole,
            searchHeader = searchHeader,
            searchNestedScroll = searchReveal.nestedScrollConnection,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        )
    }

    // 缩略图点击后的全屏预览。
    previewImageUrl?.let { imageUrl ->
        BilliardImageGallery(
            imageUrl = imageUrl,
            onDismiss = { previewImageUrl = null },
        )
    }
}

/**
 * Picks one of three states in fixed priority: initial loading wins over an initial error, and
 * only when neither holds is the pull-to-refresh content shown. Because empty success is handled
 * inside the pull box, an empty result can still be refreshed by pulling and still has the search
 * header.
 */
@Composable
private fun TournamentListBody(
    state: PagedListUiState<TournamentListItemUiModel>,
    listState: LazyListState,
    onEvent: (TournamentListUiEvent) -> Unit,
    onTournamentClick: (TournamentListItemUiModel) -> Unit,
    onRefresh: () -> Unit,
    onPreviewImage: (String) -> Unit,
    onGuideItemHole: (Int, Rect) -> Unit,
    searchHeader: @Composable () -> Unit,
    searchNestedScroll: NestedScrollConnection,
    modifier: Modifier = Modifier,
) {
    // One tracker for the whole body, shared by every row; its callback reports a tournament id
    // with its list index as a TournamentExposed event.
    val exposureTracker = rememberExposureTracker { tournamentId, index ->
        onEvent(TournamentListUiEvent.TournamentExposed(tournamentId, index))
    }
    when {
        state.isInitialLoading -> BilliardLoadingContent(
            modifier = modifier.fillMaxSize(),
            backgroundColor = BilliardTheme.colors.surface.copy(alpha = 0.5f),
        )

        // Retry sends RetryInitial, separate from the footer's RetryLoadMore, so the two kinds of
        // failure can be handled differently.
        state.initialError != null -> BilliardErrorContent(
            error = state.initialError,
            onRetry = { onEvent(TournamentListUiEvent.RetryInitial) },
            modifier = modifier.fillMaxSize(),
        )

        else -> BilliardPullToRefreshBox(
            isRefreshing = state.isRefreshing,
            onRefresh = onRefresh,
            modifier = modifier.fillMaxSize(),
            header = searchHeader,
        ) {
            // Empty success replaces the LazyColumn entirely, so neither the footer nor the bottom
            // gap appears in this state.
            if (state.isEmptySuccess) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.data_empty),
                        style = BilliardTheme.typography.body1,
                        color = BilliardTheme.colors.secondaryText,
                    )
                }
            } else {
                // The search reveal connection takes part in this list's nested scrolling, which
                // is how list scrolling reaches the header's visibility.
                LazyColumn(
                    state = listState,
                    modifier = Modifier
                        .nestedScroll(searchNestedScroll)
                        .fillMaxSize()
                        .background(BilliardTheme.colors.surface),
                ) {
                    // Rows are keyed by tournament id, so ids must be unique within state.items
                    // because Compose rejects duplicate lazy-list keys. Each row reports its index
                    // and root-relative bounds to onGuideItemHole whenever it is placed or moves.
                    // The callback therefore fires repeatedly while scrolling, and only for rows
                    // that are currently composed.
                    itemsIndexed(
                        items = state.items,
                        key = { _, tournament -> tournament.id },
                    ) { index, tournament ->
                        TournamentListItem(
                            tournament = tournament,
                            onClick = { onTournamentClick(tournament) },
                            onThumbnailClick = onPreviewImage,
                            modifier = Modifier
                                .trackExposure(exposureTracker, tournament.id, index)
                                .onGloballyPositioned { coordinates ->
                                    onGuideItemHole(index, coordinates.boundsInRoot())
                                },
                        )
                    }
                    // The footer always follows the rows and gets the loading, error and end flags
                    // plus whether any rows exist; its retry sends RetryLoadMore.
                    item {
                        // 统一的分页列表底部组件。
                        PaginatedLazyColumnFooter(
                            isLoadingMore = state.isLoadingMore,
                            loadMoreError = state.loadMoreError,
                            isEndReached = state.isEndReached,
                            hasItems = state.items.isNotEmpty(),
                            onRetry = { onEvent(TournamentListUiEvent.RetryLoadMore) },
                        )
                    }
                    // Placed after the footer so the extra space sits below the paging UI.
                    item {
                        TournamentMinGuideGap()
                    }
                }
            }
        }
    }
}

/**
 * The whole card calls onClick. When an image exists, a tap on the thumbnail is taken by the
 * thumbnail's own clickable and calls onThumbnailClick with the URL instead.
 */
@Composable
fun TournamentListItem(
    tournament: TournamentListItemUiModel,
    onClick: () -> Unit = {},
    onThumbnailClick: (String) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // This test tag is the same for every card; the inner elements carry id-specific tags.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(BilliardTheme.colors.surface)
            .testTag("tournament_list_item")
            .clickable(role = Role.Button, onClick = onClick),
    ) {
        // The horizontal spacingLarge padding applies to every row of the card, including the
        // bottom divider.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                .heightIn(min = TournamentListLayout.oneLineItemHeight),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // 主内容区至少撑满缩略图区域；缩略图固定在右上角。
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = TournamentListLayout.mainContentMinHeight)
                    .testTag("tournament_main_content_${tournament.id}"),
                contentAlignment = Alignment.TopStart,
            ) {
                // The text column has exactly the thumbnail's height plus 16dp top padding and
                // centers its rows, so longer text is bounded by maxLines and ellipsis rather than
                // growing this block.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                        .height(TournamentListLayout.thumbnailHeight),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Both this row and the title stop contentEnd short of the end, because the
                    // thumbnail is drawn over the top-end corner of the enclosing Box.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(end = TournamentListLayout.contentEnd),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f, fill = false) lets the name take only the width it needs, so
                        // the status tag sits right after a short name. It also caps the name at
                        // the space left after the tag, where a long name is ellipsized on one
                        // line.
                        Text(
                            text = tournament.seriesName,
                            style = asSingleLine(BilliardTheme.typography.subtitle2),
                            color = BilliardTheme.colors.primaryText,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            modifier = Modifier
                                .weight(1f, fill = false)
                                .testTag("tournament_sponsor_${tournament.id}"),
                        )
                        TournamentStatusLabel(
                            status = tournament.status,
                            modifier = Modifier.padding(start = BilliardTheme.dimens.spacingSmall),
                        )
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    // Normal-weight subtitle1 that may wrap to three lines before ellipsizing.
                    Text(
                        text = tournament.title,
                        style = BilliardTheme.typography.subtitle1.copy(fontWeight = FontWeight.Normal),
                        color = BilliardTheme.colors.primaryText,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(end = TournamentListLayout.contentEnd)
                            .testTag("tournament_title_${tournament.id}"),
                    )
                }
                // Declared after the text column so it draws on top of it; its top padding is
                // spacingLarge while the text column uses a fixed 16dp.
                TournamentThumbnail(
                    tournament = tournament,
                    onThumbnailClick = onThumbnailClick,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(
                            top = BilliardTheme.dimens.spacingLarge,
                            end = TournamentListLayout.thumbnailEnd,
                        ),
                )
            }
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
            // Formatted from the raw strings on each composition; an empty result keeps the row's
            // minimum height but hides its content.
            TournamentTimeLabel(
                time = formatTimeRange(tournament.startTime, tournament.endTime),
                eventLevel = tournament.eventLevel,
            )
            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
            TournamentLocationLabel(location = tournament.location)

            // Draw the row divider after the full text/content block so its top y follows the bottom text.
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = BilliardTheme.dimens.spacingLarge),
                thickness = TournamentListLayout.dividerHeight,
                color = BilliardTheme.colors.divider,
            )
        }
    }
}

/**
 * A fixed-size rounded box filled with the placeholder color. It becomes clickable and loads the
 * image only when imageUrl has non-blank text, so a blank URL gives an inert colored box.
 */
@Composable
private fun TournamentThumbnail(
    tournament: TournamentListItemUiModel,
    onThumbnailClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
    val hasImage = tournament.imageUrl.isNotBlank()
    val placeholderColor = BilliardTheme.colors.innerBorderColor

    Box(
        modifier = modifier
            .size(
                width = TournamentListLayout.thumbnailWidth,
                height = TournamentListLayout.thumbnailHeight,
            )
            .clip(shape)
            .background(placeholderColor)
            .testTag("tournament_thumbnail_${tournament.id}")
            .then(
                if (hasImage) {
                    // Remembered so the source survives recomposition; with indication set to null
                    // the tap shows no ripple.
                    val interactionSource = remember { MutableInteractionSource() }
                    Modifier.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        role = Role.Button,
                        onClick = { onThumbnailClick(tournament.imageUrl) },
                    )
                } else {
                    Modifier
                },
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        if (hasImage) {
            // Crop fills the fixed box while keeping the aspect ratio, and the earlier clip(shape)
            // also rounds the loaded image's corners.
            AsyncImage(
                model = tournament.imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

@Composable
private fun TournamentLocationLabel(
    location: String,
) {
    // 位置占位容器不变：当 location 为空时仍保留该区域的既有占位，仅隐藏内容，避免列表版式在空数据下发生跳动。
    val locationBoxModifier = Modifier
        .fillMaxWidth()
        .padding(end = TournamentListLayout.liveSignalHeight)
        .heightIn(min = TournamentListLayout.locationHeight)

    Box(
        modifier = locationBoxModifier,
        contentAlignment = Alignment.TopStart,
    ) {
        if (location.isNotBlank()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = TournamentListLayout.locationHeight)
                    .testTag("tournament_location"),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon's side equals the row's minimum height, so for single-line text the
                // icon and the row share the same height.
                Image(
                    painter = painterResource(id = R.drawable.ic_tourname_local),
                    contentDescription = null,
                    modifier = Modifier.size(TournamentListLayout.locationHeight),
                )
                Spacer(modifier = Modifier.width(TournamentListLayout.locationIconTextGap))
                // weight(1f) gives the text whatever width remains after the icon and the gap, so
                // a long location is ellipsized instead of pushing past the end padding.
                Text(
                    text = location,
                    style = asSingleLine(
                        BilliardTheme.typography.labelSmall.copy(fontWeight = FontWeight.Normal),
                    ),
                    color = BilliardPalette.gray999,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier
                        .weight(1f)
                        .testTag("tournament_location_text"),
                )
            }
        }
    }
}

/**
 * The divider and stars sit inside the blank-time check, so no rating is drawn when the time
 * string is blank, even if an event level exists.
 */
@Composable
private fun TournamentTimeLabel(
    time: String,
    eventLevel: String,
) {
    // 时间为空时仅隐藏内容，保留该区域的最小高度，避免版式跳动。
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TournamentListLayout.locationHeight),
        contentAlignment = Alignment.TopStart,
    ) {
        if (time.isNotBlank()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = TournamentListLayout.locationHeight)
                    .testTag("tournament_time"),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_svg_calendar),
                    contentDescription = null,
                    modifier = Modifier.size(TournamentListLayout.locationHeight)
                )
                Spacer(modifier = Modifier.width(TournamentListLayout.locationIconTextGap))
                // Unlike the location text this has no weight, so its width follows the text and
                // the divider and stars sit directly after it.
                Text(
                    text = time,
                    style = asSingleLine(
                        BilliardTheme.typography.labelSmall.copy(fontWeight = FontWeight.Normal),
                    ),
                    color = BilliardPalette.gray999,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.testTag("tournament_time_text"),
                )
                if (eventLevel.isNotBlank()) {
                    VerticalDivider(
                        modifier = Modifier
                            .height(12.dp)
                            .padding(
                                horizontal = TournamentListLayout.dividerHorizontalPadding
                            ),
                        thickness = TournamentListLayout.dividerHeight,
                        color = BilliardTheme.colors.dividerColor,
                    )
                    // Only digits are kept before parsing. "4" gives 4, "Lv3" gives 3, and "12"
                    // gives 12, which the rating clamps to 5. A level with no digits, or with too
                    // many to fit an Int, gives null and so 0, which draws five empty stars.
                    StaticFiveStarRating(
                        rating = eventLevel.filter(Char::isDigit).toIntOrNull() ?: 0,
                    )
                }
            }
        }
    }
}

/**
 * Always draws five star images spaced by space. Stars up to the clamped rating use fullStarRes
 * and the rest use emptyStarRes. For a rating of 3, stars one to three are full and four and five
 * are empty; 7 fills all five and -1 leaves all empty.
 */
@Composable
fun StaticFiveStarRating(
    rating: Int,
    modifier: Modifier = Modifier,
    starSize: Dp = 16.dp, // 星星尺寸默认为 16dp
    space: Dp = 4.dp,
    fullStarRes: Int = R.drawable.ic_star_full,
    emptyStarRes: Int = R.drawable.ic_star_empty,
    ) {
    // 保证 rating 在 0-5 之间
    val safeRating = rating.coerceIn(0, 5)

    Row(
        modifier = modifier,
        horizontalArrangement =  Arrangement.spacedBy(space),
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (i in 1..5) {
            Image(
                painter = painterResource(
                    id = when {
                        i <= safeRating -> fullStarRes
                        else -> emptyStarRes
                    }
                ),
                contentDescription = null,
                modifier = Modifier.size(starSize)
            )
        }
    }
}

/**
 * 赛事状态签：颜色与文案由 [TournamentListItemStatus] 决定。
 */
@Composable
private fun TournamentStatusLabel(
    status: TournamentListItemStatus,
    modifier: Modifier = Modifier,
) {
    // Both when expressions list every status with no else branch, so adding a status fails to
    // compile until it has a label and a color here.
    val labelText = when (status) {
        TournamentListItemStatus.InProgress -> stringResource(id = R.string.data_status_in_progress)
        TournamentListItemStatus.Upcoming -> stringResource(id = R.string.data_status_upcoming)
        TournamentListItemStatus.Finished -> stringResource(id = R.string.data_status_finished)
    }
    val labelColor = when (status) {
        TournamentListItemStatus.InProgress -> BilliardPalette.color12B978
        TournamentListItemStatus.Upcoming -> BilliardPalette.colorFF7A2F
        TournamentListItemStatus.Finished -> BilliardPalette.gray999
    }
    val shape = RoundedCornerShape(BilliardTheme.dimens.radiusSmall)

    // Height is fixed by statusHeight, and the width follows the text plus two equal spacers. The
    // test tag uses the lowercased enum name, so InProgress gives tournament_status_inprogress.
    Row(
        modifier = modifier
            .height(TournamentListLayout.statusHeight)
            .clip(shape)
            .background(labelColor)
            .testTag("tournament_status_${status.name.lowercase()}"),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spacer(modifier = Modifier.width(TournamentListLayout.liveSignalGap4))
        Text(
            text = labelText,
            style = asSingleLine(BilliardTheme.typography.superLabelExtraSmall),
            color = Color.White,
            maxLines = 1,
        )
        Spacer(modifier = Modifier.width(TournamentListLayout.liveSignalGap4))
    }
}

@Preview(showBackground = true)
@Composable
fun TournamentListContentPreview() {
    // Each status appears once, and the second title is long enough to exercise wrapping and
    // ellipsis.
    val items = listOf(
        previewTournament("t_1", "2026超级分站赛", TournamentListItemStatus.InProgress),
        previewTournament("t_2", "2026年北京TOP独牙传奇中式九球公开赛暨第二届独牙传奇中式九球国际巡回赛全球总决赛", TournamentListItemStatus.Upcoming),
        previewTournament("t_3", "2025年终总决赛", TournamentListItemStatus.Finished),
    )
    // Only items is given; every other PagedListUiState field keeps its default value.
    TournamentListContent(
        state = PagedListUiState(items = items),
        onEvent = {},
        onTournamentClick = {},
    )
}

/**
 * Fixes every field except id, title and status. The blank imageUrl shows the placeholder
 * thumbnail, and eventLevel "4" draws four full stars. The card displays seriesName; sponsor is
 * set but not shown by TournamentListItem.
 */
private fun previewTournament(
    id: String,
    title: String,
    status: TournamentListItemStatus,
): TournamentListItemUiModel {
    return TournamentListItemUiModel(
        id = id,
        sponsor = "手艺人酒·独牙兰博金",
        title = title,
        monthValue = "04",
        dayValue = "28",
        startTime = "2026-04-28 09:00:00",
        endTime = "2026-05-02 18:00:00",
        eventLevel = "4",
        seriesName = "2026 独牙传奇中式九球国际巡回赛杀手空间的哈",
        status = status,
        location = "杭州·黄龙体育中心",
        imageUrl = "",
        openArgs = TournamentDataArgs(
            tournamentId = id,
        ),
    )
}

/**
 * Takes the first ten characters of each string, parses them as yyyy-MM-dd and reformats them with
 * a two-digit year, joining the two with a fixed separator character. An input shaped "YYYY-MM-DD
 * hh:mm:ss" becomes "YY-MM-DD", then the separator, then "YY-MM-DD". A string shorter than ten
 * characters is used whole.
 */
private fun formatTimeRange(startTime: String, endTime: String): String {
    // 只取前 10 个字符（日期部分）解析。
    val parser = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd")
    val formatter = java.time.format.DateTimeFormatter.ofPattern("yy-MM-dd")
    val startDate = parseOrNull(startTime.take(10), parser)
    val endDate = parseOrNull(endTime.take(10), parser)
    // Both ends must parse; if either is blank or invalid the result is empty, which hides the
    // whole time row including the rating.
    return if (startDate != null && endDate != null) {
        "${startDate.format(formatter)}至${endDate.format(formatter)}"
    } else {
        ""
    }
}

/**
 * Returns null for blank input and for any text the formatter rejects, such as a partial date or
 * an out-of-range month, because runCatching absorbs the parse exception.
 */
private fun parseOrNull(value: String, formatter: java.time.format.DateTimeFormatter): java.time.LocalDate? {
    if (value.isBlank()) return null
    return runCatching { java.time.LocalDate.parse(value, formatter) }.getOrNull()
}

/** Keeps the list at least one card tall past the last item, so the guide can point at a card. */
@Composable
private fun TournamentMinGuideGap() {
    Spacer(Modifier.fillMaxWidth().height(TournamentListLayout.mainContentMinHeight))
}
