/*
 * Builds the search page and sends all navigation out through callbacks. SearchScreen gets a
 * SearchViewModel, sends Enter once, and passes the view model's effects to SearchEffectCollector
 * along with every navigation callback, the context and a saveable flag that controls the
 * subscribe dialog. The query bar, history chips, article rows and results all report user actions
 * as SearchUiEvents. state.hasSubmitted switches between SearchResultsContent and a list of
 * history chips and recommended articles shown before a search. The confirm dialog is shown while
 * the flag is true, and both of its buttons clear the flag before sending their event.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.component.BilliardNewsListItem
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.format.RelativeTime
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.ui.vm.SearchArticleUi
import com.brivirio.billiard.feature.data.ui.vm.SearchHistoryUi
import com.brivirio.billiard.feature.data.ui.vm.SearchUiEvent
import com.brivirio.billiard.feature.data.ui.vm.SearchViewModel
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs
import com.brivirio.billiard.core.ui.R as CoreUiR

/**
 * Search page: a query bar on top; before a search it shows the history chips and the recommended
 * news, after one the filtered results. Every navigation goes out through the callbacks.
 */
@Composable
fun SearchScreen(
    onBack: () -> Unit,
    onPlayerClick: (String) -> Unit,
    onMatchClick: (String, Boolean, Boolean) -> Unit,
    onTournamentRankingClick: (TournamentDataArgs) -> Unit,
    onNewsClick: (String) -> Unit,
    onVideoClick: (String, String) -> Unit,
    onShowLoginRequired: (() -> Unit) -> Unit,
) {
    // The factory takes no arguments, so this view model depends on no screen parameters.
    val viewModel: SearchViewModel = viewModel(factory = SearchViewModel.factory())
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    // The collector receives this MutableState so an effect can switch the subscribe dialog on.
    // rememberSaveable keeps the flag through configuration changes, so an open dialog is shown
    // again after recreation.
    val subscribeHintState = rememberSaveable { mutableStateOf(false) }
    // Runs once per view model instance. Enter is sent first, and then collection suspends here
    // for as long as the screen is composed.
    LaunchedEffect(viewModel) {
        viewModel.onEvent(SearchUiEvent.Enter)
        viewModel.effects.collect(
            SearchEffectCollector(
                onBack, onPlayerClick, onMatchClick, onTournamentRankingClick, onNewsClick, onVideoClick,
                context, subscribeHintState,
            ),
        )
    }
    Column(Modifier.fillMaxSize().background(BilliardTheme.colors.surface).statusBarsPadding()) {
        // Search clears focus, which closes the keyboard, before sending SearchClicked; the IME
        // action and the submit text both use this path. Back is sent as BackClicked rather than
        // calling onBack directly, so leaving the page goes through the effect collector that was
        // given onBack.
        SearchQueryBar(
            query = state.query,
            onQueryChange = { viewModel.onEvent(SearchUiEvent.QueryChanged(it)) },
            onSearch = {
                focusManager.clearFocus()
                viewModel.onEvent(SearchUiEvent.SearchClicked)
            },
            onBack = { viewModel.onEvent(SearchUiEvent.BackClicked) },
        )
        // Once a search has been submitted, the results content replaces history and
        // recommendations entirely. Every callback given to it only wraps a SearchUiEvent.
        if (state.hasSubmitted) {
            SearchResultsContent(
                state = state,
                onDismissKeyboard = { focusManager.clearFocus() },
                onRetry = { viewModel.onEvent(SearchUiEvent.RetrySearch) },
                onLoadMore = { viewModel.onEvent(SearchUiEvent.LoadMore) },
                onRetryLoadMore = { viewModel.onEvent(SearchUiEvent.RetryLoadMore) },
                onFilterSelected = { viewModel.onEvent(SearchUiEvent.FilterSelected(it)) },
                onBattleTypeSelected = { viewModel.onEvent(SearchUiEvent.BattleTypeSelected(it)) },
                onPlayerClick = { viewModel.onEvent(SearchUiEvent.PlayerClicked(it)) },
                onBattleClick = { id, replay, live, hasLive ->
                    viewModel.onEvent(SearchUiEvent.BattleClicked(id, replay, live, hasLive))
                },
                // The reservation needs a login; the event is sent once the user is logged in.
                onBattleReservationClick = { id ->
                    onShowLoginRequired { viewModel.onEvent(SearchUiEvent.ReservationClicked(id)) }
                },
                onTournamentClick = { viewModel.onEvent(SearchUiEvent.TournamentClicked(it)) },
                onArticleClick = { id, type -> viewModel.onEvent(SearchUiEvent.ArticleClicked(id, type)) },
                onVideoClick = { viewModel.onEvent(SearchUiEvent.VideoClicked(it)) },
                onBattleExposed = { id, sec -> viewModel.onEvent(SearchUiEvent.BattleExposed(id, sec)) },
                onTournamentExposed = { id, sec -> viewModel.onEvent(SearchUiEvent.TournamentExposed(id, sec)) },
            )
        } else {
            // The list shown before a search takes the rest of the height under the query bar.
            LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
                // History chips appear only when the state allows it, and the clear action is
                // always offered here. Chip taps send the entry's query, not its label.
                if (state.shouldShowHistoryChips) {
                    item(key = "history") {
                        SearchHistorySection(
                            state.histories,
                            true,
                            { viewModel.onEvent(SearchUiEvent.HistoryClicked(it.query)) },
                            { viewModel.onEvent(SearchUiEvent.DeleteHistoryClicked(it.query)) },
                            { viewModel.onEvent(SearchUiEvent.ClearHistoryClicked) },
                        )
                    }
                }
                // The recommendations title is always shown, whatever the loading state below it.
                item(key = "recommend_title") {
                    Text(
                        stringResource(R.string.data_search_recommended_news),
                        Modifier.padding(start = BilliardTheme.dimens.spacingLarge, top = BilliardTheme.dimens.spacingLarge),
                        style = BilliardTheme.typography.subtitle700,
                        color = BilliardTheme.colors.primaryText,
                    )
                }
                when {
                    // The branches are checked in order: loading, then error, then empty, then the
                    // list. Loading and error take over only while no articles are held, so a
                    // refresh keeps showing the current articles. In the list, an article with
                    // contentType 1 sends VideoClicked and any other type sends ArticleClicked
                    // with its type.
                    state.isRecommendationsLoading && state.recommendedArticles.isEmpty() ->
                        item(key = "recommend_loading") { BilliardLoadingContent(Modifier.height(220.dp)) }
                    state.recommendationsError != null && state.recommendedArticles.isEmpty() ->
                        item(key = "recommend_error") {
                            BilliardErrorContent(state.recommendationsError, { viewModel.onEvent(SearchUiEvent.RetryRecommendations) }, Modifier.height(220.dp))
                        }
                    state.recommendedArticles.isEmpty() ->
                        item(key = "recommend_empty") { SearchEmptyText(stringResource(R.string.data_search_recommendations_empty)) }
                    else -> items(state.recommendedArticles, key = { "recommend_${it.id}" }) { article ->
                        SearchArticleItem(item = article, onClick = {
                            if (article.contentType == 1) viewModel.onEvent(SearchUiEvent.VideoClicked(article.id))
                            else viewModel.onEvent(SearchUiEvent.ArticleClicked(article.id, article.contentType))
                        })
                    }
                }
            }
        }
    }
    // The dialog cannot be dismissed from outside (dismissible = false). Both buttons reset the
    // flag before reporting, so the dialog closes even while the view model handles the event.
    if (subscribeHintState.value) {
        BilliardConfirmDialog(
            title = stringResource(CoreUiR.string.common_match_reservation_subscribe_title),
            message = stringResource(CoreUiR.string.common_match_reservation_subscribe_message),
            confirmText = stringResource(CoreUiR.string.common_confirm),
            dismissText = stringResource(CoreUiR.string.common_cancel),
            dismissible = false,
            onDismiss = {
                subscribeHintState.value = false
                viewModel.onEvent(SearchUiEvent.SubscribeHintCancelled)
            },
            onConfirm = {
                subscribeHintState.value = false
                viewModel.onEvent(SearchUiEvent.SubscribeHintConfirmed)
            },
        )
    }
}

/**
 * A back icon, a rounded input with a search icon and a submit text in one row. The input takes
 * whatever width the icon and submit text leave.
 */
@Composable
private fun SearchQueryBar(query: String, onQueryChange: (String) -> Unit, onSearch: () -> Unit, onBack: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = BilliardTheme.dimens.spacingLarge, vertical = BilliardTheme.dimens.spacingSmall),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingSmall),
    ) {
        // The back icon calls the onBack it is given here, which SearchScreen turns into a
        // BackClicked event.
        Image(
            painterResource(CoreUiR.drawable.ic_back_24), null,
            Modifier.size(BilliardTheme.dimens.iconMedium).testTag("search_back").clickable(onClick = onBack),
        )
        Row(
            Modifier.weight(1f).height(36.dp).clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
                .background(BilliardPalette.colorF3F3F3).padding(horizontal = SearchLayout.InputHorizontalPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(SearchLayout.InputIconTextSpacing),
        ) {
            Image(painterResource(CoreUiR.drawable.ic_search_666), null, Modifier.size(BilliardTheme.dimens.iconSmall))
            // The field is fully controlled: it shows query from state and reports every edit, so
            // text appears only after the view model updates query.
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier.weight(1f).testTag("search_input"),
                singleLine = true,
                textStyle = BilliardTheme.typography.body1.copy(color = SearchInputColors.QueryText),
                cursorBrush = SolidColor(BilliardPalette.color12B978),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                decorationBox = { inner ->
                    if (query.isEmpty()) {
                        // The hint is drawn only while the query is empty, beneath the real text
                        // field.
                        Text(stringResource(R.string.data_pull_search_hint), style = BilliardTheme.typography.body1, color = BilliardPalette.gray999)
                    }
                    inner()
                },
            )
        }
        // The submit text runs the same onSearch as the keyboard action, so both clear focus and
        // send SearchClicked.
        Text(
            stringResource(CoreUiR.string.common_search),
            Modifier.testTag("search_submit").clickable(onClick = onSearch),
            style = BilliardTheme.typography.body1,
            color = BilliardPalette.color12B978,
        )
    }
}

/** Search history chips with a clear action; a long press on a chip deletes that entry only. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SearchHistorySection(
    histories: List<SearchHistoryUi>,
    showClear: Boolean,
    onClick: (SearchHistoryUi) -> Unit,
    onDelete: (SearchHistoryUi) -> Unit,
    onClear: () -> Unit,
) {
    // A title row with an optional clear action, then the chips wrapped across as many lines as
    // needed.
    Column(Modifier.fillMaxWidth().padding(horizontal = BilliardTheme.dimens.spacingLarge, vertical = BilliardTheme.dimens.spacingSmall)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.data_search_history),
                Modifier.weight(1f),
                style = BilliardTheme.typography.subtitle700,
                color = BilliardTheme.colors.primaryText,
            )
            // The clear action is left out when showClear is false. The title row keeps its layout
            // because the title takes the weighted space.
            if (showClear) {
                Text(
                    stringResource(R.string.data_search_history_clear),
                    Modifier.testTag("search_history_clear").clickable(onClick = onClear),
                    style = BilliardTheme.typography.caption,
                    color = BilliardPalette.gray999,
                )
            }
        }
        FlowRow(
            Modifier.fillMaxWidth().padding(top = BilliardTheme.dimens.spacingSmall),
            horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingSmall),
            verticalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingSmall),
        ) {
            // Each chip has two tap targets: the label calls onClick and the × calls onDelete.
            // Neither handler uses a long press. Test tags use the raw query, while the chip shows
            // history.label.
            histories.forEach { history ->
                Row(
                    Modifier.clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium)).background(BilliardPalette.colorF3F3F3)
                        .padding(start = BilliardTheme.dimens.spacingMedium),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        history.label,
                        Modifier.testTag("search_history_${history.query}").clickable { onClick(history) }.padding(vertical = 6.dp),
                        style = BilliardTheme.typography.body1,
                        color = BilliardPalette.gray666,
                        maxLines = 1,
                    )
                    Text(
                        "×",
                        Modifier.testTag("search_history_delete_${history.query}").clickable { onDelete(history) }
                            .padding(horizontal = BilliardTheme.dimens.spacingSmall, vertical = 6.dp),
                        style = BilliardTheme.typography.body1,
                        color = BilliardPalette.gray999,
                    )
                }
            }
        }
    }
}

/**
 * Centred grey message with 48dp of vertical padding, used for empty lists.
 */
@Composable
internal fun SearchEmptyText(text: String) {
    Text(
        text,
        Modifier.fillMaxWidth().padding(vertical = 48.dp),
        style = BilliardTheme.typography.body1,
        color = BilliardPalette.gray999,
        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
    )
}

/** One news or video row in search and player dynamics, drawn with the shared news list item. */
@Composable
internal fun SearchArticleItem(item: SearchArticleUi, onClick: () -> Unit) = SearchArticleItem(
    item.title, item.coverImage, item.publishTime, item.contentType, item.commentCount, item.readCount, onClick, item.coverImages,
)

/**
 * Passes the fields to BilliardNewsListItem. contentType is used only in the test tag here.
 */
@Composable
internal fun SearchArticleItem(
    title: String,
    coverImage: String,
    publishTime: RelativeTime,
    contentType: Int,
    commentCount: Int,
    readCount: Int,
    onClick: (() -> Unit)?,
    coverImages: List<String> = emptyList(),
) {
    // A non-empty coverImages list is used as it is. Otherwise the single coverImage is wrapped in
    // a list and dropped if blank, so ("", empty list) gives no cover and ("a.jpg", empty list)
    // gives ["a.jpg"].
    BilliardNewsListItem(
        title = title,
        coverImages = coverImages.ifEmpty { listOf(coverImage).filter { it.isNotBlank() } },
        publishTime = publishTime,
        readCount = readCount,
        commentCount = commentCount,
        onClick = onClick,
        modifier = Modifier.testTag("search_article_$contentType"),
    )
}
