/*
 * Shows the user's booked match reminders as a list grouped by date, with headers that stick to
 * the top and pages that load in both directions. The screen composable reads state from
 * MyBookingRemindersViewModel and sends Enter once. It then collects one-off effects and turns
 * them into navigation or toasts. Every user action goes back to the view model as a
 * MyBookingRemindersUiEvent. The stateless content composable picks one of four views from the
 * paged state: loading, first-load error, empty, or list. In the list, pulling down loads earlier
 * pages and scrolling toward the end loads later ones. Previews draw each of these views with
 * fixed data.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.widget.Toast
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.data.api.DataEntryProvider
import com.brivirio.billiard.feature.match.api.MatchDetailArgs
import com.brivirio.billiard.feature.match.api.MatchEntryProvider
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.ui.analytics.rememberExposureTracker
import com.brivirio.billiard.core.ui.analytics.trackUmengExposure
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardMatchChannelUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchDateHeader
import com.brivirio.billiard.core.ui.component.BilliardMatchDateHeaderUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchListItem
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchRelativeDate
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.paging.DateCursorPagedListUiState
import com.brivirio.billiard.core.ui.paging.PagedLazyListLoadMoreEffect
import com.brivirio.billiard.core.ui.paging.PagedPullToLoadPreviousBox
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.BookingDateGroupUiModel
import com.brivirio.billiard.feature.mine.ui.vm.MyBookingRemindersUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.MyBookingRemindersUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.MyBookingRemindersViewModel

/**
 * Entry point wired to a MatchRepository. The default view model comes from viewModel(), which
 * returns the instance already held by the current owner if there is one. The factory, and so the
 * repository, is used only when that instance is first created.
 */
@Composable
internal fun MyBookingRemindersScreen(
    onBack: () -> Unit,
    repository: MatchRepository,
    viewModel: MyBookingRemindersViewModel =
        viewModel(factory = MyBookingRemindersViewModel.factory(repository)),
) {
    // collectAsState recomposes the screen each time the view model publishes a new paged state.
    // That state is the only input that decides which view the content draws.
    val state by viewModel.state.collectAsState()
    // A single LazyListState is hoisted here and passed down. The pull box, the load-more effect
    // and the LazyColumn then read and move the same scroll position.
    val listState = rememberLazyListState()
    val context = LocalContext.current

    // Keyed on Unit, this effect starts once when the screen enters composition and is cancelled
    // when it leaves. Enter is sent before collection begins because collect suspends for as long
    // as the effect lives, so any call placed after it would not run.
    LaunchedEffect(Unit) {
        viewModel.onEvent(MyBookingRemindersUiEvent.Enter)
        // Each effect is handled on the composition's coroutine using the captured context. If an
        // entry provider's find() returns null, the safe call skips the navigation without an
        // error. A toast uses messageOverride when it is non-null and falls back to the string
        // resource otherwise.
        viewModel.effects.collect { effect ->
            when (effect) {
                is MyBookingRemindersUiEffect.OpenPlayerProfile ->
                    DataEntryProvider.find()?.openPlayerProfile(context, effect.playerId)
                is MyBookingRemindersUiEffect.OpenMatchDetail ->
                    MatchEntryProvider.find()?.openDetail(
                        context,
                        MatchDetailArgs(effect.matchId, autoPlayReplay = effect.autoPlayReplay, autoPlayLive = effect.hasLive),
                    )
                is MyBookingRemindersUiEffect.ShowToast -> AppToast.makeText(
                    context,
                    effect.messageOverride ?: context.getString(effect.messageResId),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }

    // The top bar's back button calls onBack directly rather than sending an event. Applying
    // innerPadding to the Column keeps the list below the bar.
    Scaffold(
        containerColor = BilliardTheme.colors.surface,
        topBar = {
            BilliardTopBar(
                title = stringResource(R.string.mine_booking_title),
                onBack = onBack,
                showDivider = false,
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding),
        ) {
            // Each callback only wraps its arguments in an event. The content therefore holds no
            // view model reference, and previews can pass empty lambdas.
            MyBookingRemindersContent(
                state = state,
                listState = listState,
                onLoadEarlier = { viewModel.onEvent(MyBookingRemindersUiEvent.LoadEarlier) },
                onLoadLater = { viewModel.onEvent(MyBookingRemindersUiEvent.LoadLater) },
                onRetryInitial = { viewModel.onEvent(MyBookingRemindersUiEvent.RetryInitial) },
                onRetryEarlier = { viewModel.onEvent(MyBookingRemindersUiEvent.RetryEarlier) },
                onRetryLater = { viewModel.onEvent(MyBookingRemindersUiEvent.RetryLater) },
                onMatchClick = { matchId, hasLive, openLive ->
                    viewModel.onEvent(
                        MyBookingRemindersUiEvent.MatchClicked(matchId, hasLive, openLive),
                    )
                },
                onMatchExposed = { matchId, position ->
                    viewModel.onEvent(MyBookingRemindersUiEvent.MatchExposed(matchId, position))
                },
                onPlayerClick = { playerId ->
                    viewModel.onEvent(MyBookingRemindersUiEvent.PlayerClicked(playerId))
                },
                onCancelReservation = { matchId ->
                    viewModel.onEvent(MyBookingRemindersUiEvent.CancelReservationClicked(matchId))
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * Chooses what to draw purely from state. The branch order matters. For example, a state with
 * isInitialLoading true and a non-null initialError shows the loader, because that branch is
 * checked first. The list is drawn only when the state is not loading, has no first-load error and
 * is not an empty success.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun MyBookingRemindersContent(
    state: DateCursorPagedListUiState<BookingDateGroupUiModel>,
    listState: LazyListState,
    onLoadEarlier: () -> Unit,
    onLoadLater: () -> Unit,
    onRetryInitial: () -> Unit,
    onRetryEarlier: () -> Unit,
    onRetryLater: () -> Unit,
    onMatchClick: (matchId: String, hasLive: Boolean, openLive: Boolean) -> Unit,
    onMatchExposed: (matchId: String, position: Int) -> Unit = { _, _ -> },
    onPlayerClick: (String) -> Unit,
    onCancelReservation: (matchId: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered with onMatchExposed as its key, so the same lambda instance reaches
    // rememberExposureTracker across recompositions until that callback changes.
    val onExposed = remember(onMatchExposed) {
        { key: String, position: Int -> onMatchExposed(key, position) }
    }
    // One tracker serves every row. Each row registers with it using the match id, and that id is
    // the key later passed to onExposed.
    val tracker = rememberExposureTracker(onExposed)
    // Pulling only asks for earlier pages while none is loading and more exist.
    val requestEarlier = remember(onLoadEarlier, state) {
        {
            // The lambda is remembered with state as a key, so these flags are read from the
            // latest state. Without that key it would keep testing the state captured on the first
            // composition.
            if (!state.isLoadingEarlier && !state.isEarlierEndReached) {
                onLoadEarlier()
            }
        }
    }

    when {
        // The first load shows a full-area loader with no list or pull box.
        state.isInitialLoading -> {
            BilliardLoadingContent(
                modifier = modifier,
                backgroundColor = BilliardTheme.colors.surface,
            )
        }

        // A first-load failure replaces the whole list area. Retry sends RetryInitial instead of
        // LoadEarlier or LoadLater.
        state.initialError != null -> {
            BilliardErrorContent(
                error = state.initialError,
                onRetry = onRetryInitial,
                modifier = modifier,
                backgroundColor = BilliardTheme.colors.surface,
            )
        }

        // The empty message is shown only when the state reports a successful load with nothing in
        // it.
        state.isEmptySuccess -> {
            BilliardEmptyContent(
                message = stringResource(R.string.mine_booking_empty),
                backgroundColor = BilliardTheme.colors.surface,
            )
        }

        else -> {
            // A pull is allowed only while no page is loading in either direction and earlier
            // pages remain. requestEarlier repeats the loading and end checks when it fires. The
            // status area above the list appears while the pull spinner is visible, while an
            // earlier-page error exists, or when the end has been reached and the user is still
            // pulling. For example, with the end reached and no pull under way, nothing is drawn
            // there.
            PagedPullToLoadPreviousBox(
                listState = listState,
                canLoadPrevious = !state.isLoadingEarlier && !state.isLoadingLater && !state.isEarlierEndReached,
                isLoadingPrevious = state.isLoadingEarlier,
                onLoadPrevious = requestEarlier,
                modifier = Modifier.fillMaxSize(),
                hasPersistentPreviousStatus = state.earlierError != null,
                previousStatus = { isPullingEarlier, isPullLoadingVisible ->
                    if (isPullLoadingVisible ||
                        state.earlierError != null ||
                        (state.isEarlierEndReached && isPullingEarlier)
                    ) {
                        // This footer shows the earlier side's loading, error or end state, and
                        // its retry sends RetryEarlier.
                        PaginatedLazyColumnFooter(
                            isLoadingMore = isPullLoadingVisible,
                            loadMoreError = state.earlierError,
                            isEndReached = state.isEarlierEndReached,
                            hasItems = state.items.isNotEmpty(),
                            onRetry = onRetryEarlier,
                        )
                    }
                },
            ) { isPullingEarlier, _ ->
                PagedLazyListLoadMoreEffect(
                    listState = listState,
                    onLoadMore = onLoadLater,
                    enabled = !isPullingEarlier,
                )

                // Scrolling toward the end asks for later pages, but the load-more effect is
                // turned off while an earlier pull is in progress.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                ) {
                    // Each date group adds a sticky header and then its matches, in the order of
                    // state.items. The "booking_date:" and "booking_match:" prefixes keep header
                    // keys and match keys apart. Two groups with the same key, or two matches with
                    // the same id, would still give duplicate keys, which LazyColumn rejects.
                    state.items.forEach { group ->
                        stickyHeader(
                            key = "booking_date:${group.key}",
                            contentType = "booking_date",
                        ) {
                            BilliardMatchDateHeader(header = group.header)
                        }

                        // The constant contentType lets Compose reuse composed slots across match
                        // rows, separately from headers and the footer.
                        items(
                            items = group.matches,
                            key = { item -> "booking_match:${item.id}" },
                            contentType = { "booking_match" },
                        ) { match ->
                            val exposureModifier = Modifier
                                .background(Color(0xFFFFFFFF))
                                .trackUmengExposure(match.id, tracker)

                            // The exposure modifier gives each row an opaque white background and
                            // registers the row with the shared tracker under match.id. A tap on
                            // the row passes openLive false, and a tap on the live control passes
                            // true; both pass match.hasLive unchanged. The reservation control
                            // sends a cancel event for this match.
                            BilliardMatchListItem(
                                item = match,
                                modifier = exposureModifier,
                                onClick = { onMatchClick(match.id, match.hasLive, false) },
                                onLiveClick = { onMatchClick(match.id, match.hasLive, true) },
                                onLeftPlayerClick = { onPlayerClick(match.leftPlayerId) },
                                onRightPlayerClick = { onPlayerClick(match.rightPlayerId) },
                                onReservationClick = { onCancelReservation(match.id) },
                            )
                        }
                    }

                    // The footer is always the last item, after every group. It is added even when
                    // there are no groups, with hasItems false in that case.
                    item(
                        key = "booking_footer",
                        contentType = "booking_footer",
                    ) {
                        // This footer shows the later side's status, and its retry sends
                        // RetryLater.
                        PaginatedLazyColumnFooter(
                            isLoadingMore = state.isLoadingLater,
                            loadMoreError = state.laterError,
                            isEndReached = state.isLaterEndReached,
                            hasItems = state.items.isNotEmpty(),
                            onRetry = onRetryLater,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Preview of the loader branch.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewBookingLoading() {
    // BilliardTheme wraps each preview so that BilliardTheme.colors resolves inside the content.
    BilliardTheme {
        MyBookingRemindersContent(
            state = DateCursorPagedListUiState<BookingDateGroupUiModel>(
                isInitialLoading = true,
            ),
            listState = LazyListState(),
            onLoadEarlier = {},
            onLoadLater = {},
            onRetryInitial = {},
            onRetryEarlier = {},
            onRetryLater = {},
            onMatchClick = { _, _, _ -> },
            onPlayerClick = {},
            onCancelReservation = {},
        )
    }
}

/**
 * Preview that sets hasLoaded and leaves every other field at its default.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewBookingEmpty() {
    BilliardTheme {
        MyBookingRemindersContent(
            state = DateCursorPagedListUiState<BookingDateGroupUiModel>(
                hasLoaded = true,
            ),
            listState = LazyListState(),
            onLoadEarlier = {},
            onLoadLater = {},
            onRetryInitial = {},
            onRetryEarlier = {},
            onRetryLater = {},
            onMatchClick = { _, _, _ -> },
            onPlayerClick = {},
            onCancelReservation = {},
        )
    }
}

/**
 * Preview of the first-load error branch, using a network error.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewBookingError() {
    BilliardTheme {
        MyBookingRemindersContent(
            state = DateCursorPagedListUiState<BookingDateGroupUiModel>(
                initialError = AppError.Network,
            ),
            listState = LazyListState(),
            onLoadEarlier = {},
            onLoadLater = {},
            onRetryInitial = {},
            onRetryEarlier = {},
            onRetryLater = {},
            onMatchClick = { _, _, _ -> },
            onPlayerClick = {},
            onCancelReservation = {},
        )
    }
}

/**
 * Preview of the list branch, built from the sample groups below.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewBookingContent() {
    BilliardTheme {
        MyBookingRemindersContent(
            state = DateCursorPagedListUiState(
                items = previewBookingDateGroups(),
            ),
            listState = LazyListState(),
            onLoadEarlier = {},
            onLoadLater = {},
            onRetryInitial = {},
            onRetryEarlier = {},
            onRetryLater = {},
            onMatchClick = { _, _, _ -> },
            onPlayerClick = {},
            onCancelReservation = {},
        )
    }
}

/**
 * Sample data for the content preview: two date groups, the first with two matches and the second
 * with one. Every sample match is marked reserved. Only one sample match has hasLive set to true
 * and carries a broadcast channel, so the live click path can be seen. The avatar URLs are left
 * empty while the avatar labels are filled in.
 */
private fun previewBookingDateGroups(): List<BookingDateGroupUiModel> {
    return listOf(
        BookingDateGroupUiModel(
            key = "2026-08-28",
            header = BilliardMatchDateHeaderUiModel(
                dateText = "2026-08-28",
                relativeDate = BilliardMatchRelativeDate.Today,
                weekDayText = "周五",
            ),
            matches = listOf(
                BilliardMatchListItemUiModel(
                    id = "preview_1",
                    dateKey = "2026-08-28",
                    dateHeaderLabel = "2026-08-28",
                    time = "14:00",
                    metaText = "乔氏 · 大师赛分站 · 半决赛",
                    leftName = "赵汝亮",
                    leftAvatarUrl = "",
                    leftAvatarLabel = "赵",
                    rightName = "杨绍杰",
                    rightAvatarUrl = "",
                    rightAvatarLabel = "杨",
                    scoreText = "9-7",
                    raceFormat = "中式八球",
                    status = MatchStatus.Finished,
                    reserved = true,
                    hasLive = false,
                ),
                BilliardMatchListItemUiModel(
                    id = "preview_2",
                    dateKey = "2026-08-28",
                    dateHeaderLabel = "2026-08-28",
                    time = "19:30",
                    metaText = "乔氏 · 大师赛分站 · 决赛",
                    leftName = "楚秉杰",
                    leftAvatarUrl = "",
                    leftAvatarLabel = "楚",
                    rightName = "郑宇伯",
                    rightAvatarUrl = "",
                    rightAvatarLabel = "郑",
                    scoreText = "--",
                    raceFormat = "中式八球",
                    status = MatchStatus.Upcoming,
                    reserved = true,
                    channels = BilliardMatchChannelUiModel.fromNames(listOf("腾讯体育")),
                    hasLive = true,
                ),
            ),
        ),
        BookingDateGroupUiModel(
            key = "2026-08-29",
            header = BilliardMatchDateHeaderUiModel(
                dateText = "2026-08-29",
                relativeDate = BilliardMatchRelativeDate.None,
                weekDayText = "周六",
            ),
            matches = listOf(
                BilliardMatchListItemUiModel(
                    id = "preview_3",
                    dateKey = "2026-08-29",
                    dateHeaderLabel = "2026-08-29",
                    time = "10:00",
                    metaText = "九球公开赛 · 小组赛",
                    leftName = "刘洋",
                    leftAvatarUrl = "",
                    leftAvatarLabel = "刘",
                    rightName = "张腾",
                    rightAvatarUrl = "",
                    rightAvatarLabel = "张",
                    scoreText = "--",
                    raceFormat = "九球",
                    status = MatchStatus.Upcoming,
                    reserved = true,
                ),
            ),
        ),
    )
}
