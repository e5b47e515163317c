/*
 * Lays out the browsing history screen from a view model's state and turns every tap, pull and
 * scroll into a BrowsingHistoryUiEvent. On entry it sends Enter once and then collects one-off
 * effects into BrowsingHistoryEffectCollector, which is handed a flag that a resume observer reads
 * and clears to reload the Collected tab. The body picks loading, error, empty or list content
 * from the current tab's paged list state, with a footer row and a derived near-end check driving
 * load more. Edit mode adds a select-all and delete bar, and deletion goes through a confirm
 * dialog shown from state. The tab row and the news row are separate composables used by the
 * screen and the item content.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.component.BilliardEmptyContent
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardNewsListItem
import com.brivirio.billiard.core.ui.component.BilliardPullToRefreshBox
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.paging.PaginatedLazyColumnFooter
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.BrowsingHistoryTab
import com.brivirio.billiard.feature.mine.ui.vm.BrowsingHistoryUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.BrowsingHistoryUiItem
import com.brivirio.billiard.feature.mine.ui.vm.BrowsingHistoryViewModel

/**
 * Viewed and Collected news in two tabs; the Viewed tab can be edited to delete records.
 */
@Composable
fun BrowsingHistoryScreen(
    onBack: () -> Unit,
    viewModel: BrowsingHistoryViewModel = viewModel(factory = BrowsingHistoryViewModel.factory(RepositoryProvider.dataRepository)),
) {
    // Each new state from the view model triggers recomposition; the screen keeps no list data of
    // its own.
    val state by viewModel.state.collectAsState()
    // Captured here so it can be passed to the effect collector below.
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered so it survives recomposition; it is shared by the effect collector it is handed
    // to and the resume observer that reads and clears it.
    val refreshCollectedOnResume = remember { mutableStateOf(false) }
    // Keyed on the view model, so Enter is sent once per view model instance and not on each
    // recomposition.
    LaunchedEffect(viewModel) {
        viewModel.onEvent(BrowsingHistoryUiEvent.Enter)
        // collect suspends for as long as this effect runs, so Enter has to be sent before it;
        // anything placed after this line would never run.
        viewModel.effects.collect(BrowsingHistoryEffectCollector(context, refreshCollectedOnResume))
    }
    // A detail opened from Collected may have removed the favourite, so that tab reloads on return.
    DisposableEffect(lifecycleOwner) {
        // Every lifecycle event other than ON_RESUME, and any resume while the flag is false, is
        // ignored.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && refreshCollectedOnResume.value) {
                // Cleared before the event is sent, so a later resume without a new request does
                // not reload the tab again.
                refreshCollectedOnResume.value = false
                viewModel.onEvent(BrowsingHistoryUiEvent.RefreshCollected)
            }
        }
        // Added when this effect starts and tied to the current lifecycle owner; a new owner
        // restarts the effect with a new observer.
        lifecycleOwner.lifecycle.addObserver(observer)
        // A DisposableEffect block has to end with a DisposableEffectResult; here it is built from
        // the same owner and observer added above.
        BrowsingHistoryDisposable(lifecycleOwner, observer)
    }
    // The paged state of the tab now selected, so switching tabs swaps which state drives every
    // branch below.
    val listState = state.currentListState
    Scaffold(
        topBar = {
            BilliardTopBar(
                title = stringResource(R.string.mine_entry_history),
                onBack = onBack,
                actions = {
                    if (state.canShowEditAction || state.isEditing) {
                        // Shown while editing even when canShowEditAction is false, so the user
                        // can always leave edit mode.
                        TextButton(onClick = { viewModel.onEvent(BrowsingHistoryUiEvent.ToggleEditMode) }) {
                            // The same button reads Done while editing and Edit otherwise.
                            Text(stringResource(if (state.isEditing) R.string.mine_history_done else R.string.mine_history_edit))
                        }
                    }
                },
            )
        },
        bottomBar = {
            if (state.isEditing) {
                // The bar exists only in edit mode; navigationBarsPadding keeps its buttons clear
                // of the system navigation bar.
                Row(
                    modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Selecting all or clearing the selection is decided by the view model; this
                    // button only sends the toggle.
                    TextButton(onClick = { viewModel.onEvent(BrowsingHistoryUiEvent.ToggleSelectAll) }) {
                        Text(stringResource(R.string.mine_history_select_all))
                    }
                    // The weighted spacer takes the free width, pushing the delete button to the
                    // far end.
                    Spacer(Modifier.weight(1f))
                    // Disabled while canDelete is false. A tap only asks for deletion; records are
                    // removed only after the dialog at the end of the screen is confirmed.
                    Button(
                        onClick = { viewModel.onEvent(BrowsingHistoryUiEvent.RequestDelete) },
                        enabled = state.canDelete,
                        modifier = Modifier.height(BrowsingHistoryLayout.deleteButtonHeight),
                    ) { Text(stringResource(R.string.mine_history_delete)) }
                }
            }
        },
        containerColor = BilliardTheme.colors.surface,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The tabs stay on top in every list state, so the user can switch tabs during loading
            // or after an error.
            BrowsingHistoryTabs(state.selectedTab) { viewModel.onEvent(BrowsingHistoryUiEvent.SelectTab(it)) }
            when {
                // The branches are checked in order and the first two need an empty list: with 3
                // items already shown and isInitialLoading true, the list branch is chosen and the
                // old rows stay visible.
                listState.isInitialLoading && listState.items.isEmpty() -> BilliardLoadingContent()
                // An initial error only replaces the screen when nothing has loaded; retry sends
                // RetryInitial, not a plain refresh.
                listState.initialError != null && listState.items.isEmpty() ->
                    BilliardErrorContent(error = listState.initialError, onRetry = { viewModel.onEvent(BrowsingHistoryUiEvent.RetryInitial) })
                // Checked after loading and error, so the empty message only appears once a load
                // has finished with no items.
                listState.isEmptySuccess -> BilliardEmptyContent(message = stringResource(R.string.mine_history_empty))
                else -> BilliardPullToRefreshBox(
                    isRefreshing = listState.isRefreshing,
                    onRefresh = { viewModel.onEvent(BrowsingHistoryUiEvent.Refresh) },
                    pullEnabled = !state.isEditing,
                ) {
                    // Remembered inside this branch, so the scroll position is lost whenever the
                    // branch leaves composition, for example when the list goes back to a loading
                    // or empty state.
                    val lazyState = rememberLazyListState()
                    // Read once here, so the row count, the keys, the footer and the load-more
                    // check all use the same list.
                    val items = listState.items
                    // Built with the items, selection, edit flag and tab plus the select and open
                    // callbacks; it is called once per row index with the lazy item scope.
                    val content = BrowsingHistoryItemContent(
                        items, state.selectedIds, state.isEditing, state.selectedTab,
                        { id -> viewModel.onEvent(BrowsingHistoryUiEvent.ToggleItemSelection(id)) },
                        { id, type -> viewModel.onEvent(BrowsingHistoryUiEvent.OpenNews(id, type)) },
                    )
                    // Pulling to refresh is turned off while editing, so the list does not reload
                    // under the current selection.
                    LazyColumn(state = lazyState, modifier = Modifier.fillMaxSize()) {
                        // The key and content type come from the items and a lambda that casts
                        // each element to BrowsingHistoryUiItem, so they must be given elements of
                        // this same list.
                        items(
                            count = items.size,
                            key = BrowsingHistoryItemKey({ (it as BrowsingHistoryUiItem).id }, items),
                            contentType = BrowsingHistoryItemContentType({ (it as BrowsingHistoryUiItem).contentType }, items),
                        ) { index -> content(this, index) }
                        // The footer is one extra item after the rows, so totalItemsCount is
                        // always items.size + 1 while this list is shown.
                        item {
                            // The footer gets the load-more flags and retries through
                            // RetryLoadMore, apart from the initial retry above.
                            PaginatedLazyColumnFooter(
                                isLoadingMore = listState.isLoadingMore,
                                loadMoreError = listState.loadMoreError,
                                isEndReached = listState.isEndReached,
                                hasItems = items.isNotEmpty(),
                                onRetry = { viewModel.onEvent(BrowsingHistoryUiEvent.RetryLoadMore) },
                            )
                        }
                    }
                    // Keyed on the lazy state, and derivedStateOf makes readers update only when
                    // the result flips, not on every scroll frame.
                    val nearEnd by remember(lazyState) {
                        derivedStateOf {
                            // With no visible items the last index falls back to 0.
                            val last = lazyState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                            // If loadMoreThreshold were 3, a list of 20 rows plus the footer gives
                            // 21 items, so nearEnd turns true once index 18 is the last visible
                            // one.
                            last >= lazyState.layoutInfo.totalItemsCount - BrowsingHistoryLayout.loadMoreThreshold
                        }
                    }
                    // Keyed on items.size too, so when a page arrives while the user is still near
                    // the end, the effect runs again and asks for the next page.
                    LaunchedEffect(nearEnd, items.size) {
                        // The non-empty check matters because an empty layout gives index 0
                        // against a small total, which would report nearEnd as true.
                        if (nearEnd && items.isNotEmpty()) viewModel.onEvent(BrowsingHistoryUiEvent.LoadMore)
                    }
                }
            }
        }
    }
    // Drawn outside the Scaffold and driven only by state; confirm and dismiss both go to the view
    // model, which decides when the flag is cleared.
    if (state.showDeleteConfirm) {
        // confirmLoading follows isDeleting, so the confirm button shows progress while the delete
        // is running.
        BilliardConfirmDialog(
            title = stringResource(R.string.mine_history_delete),
            message = stringResource(R.string.mine_history_delete_confirm),
            confirmText = stringResource(R.string.mine_history_delete),
            dismissText = stringResource(R.string.common_cancel),
            onConfirm = { viewModel.onEvent(BrowsingHistoryUiEvent.ConfirmDelete) },
            onDismiss = { viewModel.onEvent(BrowsingHistoryUiEvent.DismissDeleteConfirm) },
            confirmLoading = state.isDeleting,
            destructive = true,
        )
    }
}

/**
 * A segmented control with one equal-width segment per tab, the selected one drawn as a white
 * pill.
 */
@Composable
private fun BrowsingHistoryTabs(selected: BrowsingHistoryTab, onSelect: (BrowsingHistoryTab) -> Unit) {
    // The corner radius is half the height, giving rounded ends; the inset padding comes after the
    // background, so a ring of track colour shows around the selected pill.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .fillMaxWidth()
            .height(BrowsingHistoryLayout.segmentedTabHeight)
            .background(BilliardPalette.background, RoundedCornerShape(BrowsingHistoryLayout.segmentedTabHeight / 2))
            .padding(BrowsingHistoryLayout.segmentedTabInset),
    ) {
        // One segment per enum entry in declaration order, each with weight 1f, so every segment
        // gets the same width and a new entry adds a segment.
        BrowsingHistoryTab.entries.forEach { tab ->
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .background(if (tab == selected) Color.White else Color.Transparent, RoundedCornerShape(BrowsingHistoryLayout.segmentedTabHeight / 2))
                    .clickable { onSelect(tab) },
                contentAlignment = Alignment.Center,
            ) {
                // Viewed gets its own label and every other entry gets the Collected label, so a
                // third tab would show the Collected text until this is changed.
                Text(
                    text = stringResource(if (tab == BrowsingHistoryTab.Viewed) R.string.mine_history_tab_viewed else R.string.mine_history_tab_collected),
                    style = BilliardTheme.typography.body1,
                    color = if (tab == selected) BilliardTheme.colors.onSurface else BilliardPalette.gray999,
                )
            }
        }
    }
}

/** One news row; in edit mode a check circle leads the row. */
@Composable
internal fun BrowsingHistoryNewsRow(
    item: BrowsingHistoryUiItem,
    showCheckbox: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The divider sits under the row in a Column, so each entry is the row followed by its
    // divider.
    Column {
        // The row and the list item below both get the same onClick, so a tap anywhere on the row,
        // the check circle included, runs one action.
        Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
            // The circle is only added in edit mode, which shifts the news item to the right.
            if (showCheckbox) {
                // A plain filled circle with no click handler of its own; selection is shown only
                // by its fill colour, and the row's click handles the tap.
                Box(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .size(BrowsingHistoryLayout.checkCircleSize)
                        .background(if (selected) BilliardPalette.color12B978 else BilliardPalette.background, CircleShape),
                )
            }
            // When coverImages is empty, the single coverImage is used if it is not blank: empty
            // list with cover "a.jpg" gives one image, empty list with a blank cover gives none.
            BilliardNewsListItem(
                title = item.title,
                coverImages = item.coverImages.ifEmpty { listOfNotNull(item.coverImage.ifBlank { null }) },
                publishTime = item.publishTime,
                readCount = item.readCount,
                commentCount = item.commentCount,
                onClick = onClick,
                modifier = Modifier.weight(1f),
            )
        }
        // Drawn across the full row width, the check circle included, and uses the theme's divider
        // colour.
        HorizontalDivider(thickness = BrowsingHistoryLayout.dividerThickness, color = BilliardTheme.colors.divider)
    }
}
