/*
 * Renders the body of the match detail screen from a UI state held in a Compose State.
 * MatchDetailScreenContent checks the state in a fixed order (loading, then error, then detail)
 * and draws only the first branch that matches. In the detail branch, most user actions become
 * MatchDetailUiEvent values sent to the view model. Sheet visibility instead lives in MutableState
 * objects owned by the caller, and tab changes go through selectTabWithConsent with the Android
 * context. MatchDetailContentPullRefreshBox places MatchLivePanel inside a box that passes scroll
 * events to a caller-supplied nested scroll connection, and forwards three callbacks to the panel
 * unchanged.
 */
package com.brivirio.billiard.feature.match.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.ui.component.BilliardErrorContent
import com.brivirio.billiard.core.ui.component.BilliardLoadingContent
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchDetailTokens
import com.brivirio.billiard.feature.match.ui.screen.matchdetail.MatchLivePanel
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTab
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailTabUiModel
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiEvent
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailUiState
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailViewModel

// Scaffold body of the match detail screen: shows the loading, error or detail state
// inside the scaffold's inner padding.
@Composable
internal fun MatchDetailScreenContent(
    viewModel: MatchDetailViewModel,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    context: Context,
    state: State<MatchDetailUiState>,
    showReservedSheetState: MutableState<Boolean>,
    showShareSheetState: MutableState<Boolean>,
    innerPadding: PaddingValues
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // Order matters here: a state that is loading and also has an error still shows the
        // loader. If the state is not loading, has no error and has a null detail, no branch
        // matches and the box stays empty.
        when {
            // Reading state.value during composition subscribes this composable, so every new UI
            // state recomposes it and picks the branch again.
            state.value.loading -> {
                // Transparent background, and the scaffold's inner padding keeps the loader clear
                // of the scaffold bars.
                BilliardLoadingContent(
                    Modifier.padding(innerPadding),
                    Color.Transparent
                )
            }
            state.value.error != null -> {
                // The retry action sends Retry. The horizontal extra-large spacing is added on top
                // of the inner padding so the error text does not reach the screen edges.
                BilliardErrorContent(
                    state.value.error,
                    { viewModel.onEvent(MatchDetailUiEvent.Retry) },
                    Modifier.padding(innerPadding)
                        .padding(horizontal = BilliardTheme.dimens.spacingExtraLarge),
                    Color.Transparent
                )
            }
            state.value.detail != null -> {
                // Unlike the other branches, this one gets fillMaxSize without innerPadding. Every
                // callback is passed by position, so this list must keep the same order as
                // MatchDetailContent's parameters. MatchRecordClicked appears twice: once with a
                // single value and once with the battle id and the two latest-pair flags.
                MatchDetailContent(
                    Modifier.fillMaxSize(),
                    state.value,
                    showReservedSheetState.value,
                    {
                        // Focus is cleared and the keyboard hidden before the reserved sheet
                        // closes. The ?. call skips hiding when no controller is available.
                        focusManager.clearFocus()
                        keyboardController?.hide()
                        // The sheet reads its visibility from showReservedSheetState.value above,
                        // so setting it to false closes the sheet on the next recomposition.
                        showReservedSheetState.value = false
                    },
                    { showReservedSheetState.value = it },
                    { tab: MatchDetailTab -> selectTabWithConsent(context, viewModel, tab) },
                    { viewModel.onEvent(MatchDetailUiEvent.RetrySend(it)) },
                    { viewModel.onEvent(MatchDetailUiEvent.RetryChat) },
                    { viewModel.onEvent(MatchDetailUiEvent.RetryChatHistory) },
                    { viewModel.onEvent(MatchDetailUiEvent.LoadPreviousChatHistory) },
                    { viewModel.onEvent(MatchDetailUiEvent.RetryLiveTimeline) },
                    { viewModel.onEvent(MatchDetailUiEvent.RefreshLiveTab) },
                    { viewModel.onEvent(MatchDetailUiEvent.LoadMoreLiveTimeline) },
                    { viewModel.onEvent(MatchDetailUiEvent.RetryLoadMoreLiveTimeline) },
                    { viewModel.onEvent(MatchDetailUiEvent.RetryPlayerStats) },
                    { viewModel.onEvent(MatchDetailUiEvent.RetryMatchRecord) },
                    { viewModel.onEvent(MatchDetailUiEvent.MatchRecordClicked(it)) },
                    { battleId: String, isLatestLeftPair: Boolean, isLatestRightPair: Boolean ->
                        viewModel.onEvent(
                            MatchDetailUiEvent.MatchRecordClicked(battleId, isLatestLeftPair, isLatestRightPair)
                        )
                    },
                    { viewModel.onEvent(MatchDetailUiEvent.PlayerClicked(it)) },
                    { viewModel.onEvent(MatchDetailUiEvent.SupportClicked(it)) },
                    { viewModel.onEvent(MatchDetailUiEvent.DraftChanged(it)) },
                    { viewModel.onEvent(MatchDetailUiEvent.SendMessage) },
                    { viewModel.onEvent(MatchDetailUiEvent.WatchLiveClicked) },
                    { viewModel.onEvent(MatchDetailUiEvent.WatchReplayClicked) },
                    { viewModel.onEvent(MatchDetailUiEvent.BackClicked) },
                    { showShareSheetState.value = true },
                    { viewModel.onEvent(MatchDetailUiEvent.ReservedClicked) }
                )
            }
        }
    }
}

// Pull-to-refresh content: a full-size box wired to the nested scroll connection that hosts the live panel.
@Composable
internal fun BoxScope.MatchDetailContentPullRefreshBox(
    connection: NestedScrollConnection,
    detail: MatchDetail,
    state: MatchDetailUiState,
    onFirstAction: () -> Unit,
    onSecondAction: () -> Unit,
    onThirdAction: () -> Unit,
) {
    // nestedScroll lets the connection see scroll deltas from scrollable children of
    // MatchLivePanel, both before and after they consume them.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(connection),
        contentAlignment = Alignment.TopStart,
    ) {
        val value = Modifier
        // The panel takes the detail and only the liveTimeline part of the state, and the three
        // actions are passed on in the order they were received.
        MatchLivePanel(
            value.fillMaxSize(),
            detail,
            state.liveTimeline,
            onFirstAction,
            onSecondAction,
            onThirdAction,
        )
    }
}
