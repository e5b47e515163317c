package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.brivirio.billiard.core.ui.featureguide.FeatureGuideSession
import com.brivirio.billiard.feature.data.ui.vm.PlayerGameType
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileTab
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileUiEvent
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileUiState
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileViewModel

// Content of one pager page, chosen by the tab at the given page index.
@Composable
private fun PlayerProfilePage(
    list: List<PlayerProfileTab>,
    playerId: String,
    model: PlayerProfileViewModel,
    confirmFirst: (() -> Unit) -> Unit,
    state: State<PlayerProfileUiState>,
    pagerScope: PagerScope,
    page: Int
) {
    // Throws if page is outside list's bounds, so the pager's page count must come from this same
    // list. Page order follows list order.
    when (list[page]) {
        PlayerProfileTab.Info -> {
            // The Info page renders nothing while profile is null.
            uiStateOf(state).profile?.let {
                PlayerInfoContent(it, uiStateOf(state).honorItems)
            }
        }
        PlayerProfileTab.Data -> {
            val statsloading = uiStateOf(state).statsLoading
            val statserror = uiStateOf(state).statsError
            val stats = uiStateOf(state).stats
            val selectedgametype = uiStateOf(state).selectedGameType
            // remember(model) keeps the same lambda instance across recompositions and rebuilds it
            // only when model changes.
            val rt0 = remember(model) {
                { type: PlayerGameType -> model.onEvent(PlayerProfileUiEvent.SelectGameType(type)) }
            }
            val rt1 = remember(model) {
                { model.onEvent(PlayerProfileUiEvent.RetryStats) }
            }
            PlayerStatsContent(
                isLoading = statsloading,
                error = statserror,
                stats = stats,
                selectedGameType = selectedgametype,
                onSelectGameType = rt0,
                onRetry = rt1
            )
        }
        PlayerProfileTab.Schedule -> {
            val selectedyear = uiStateOf(state).selectedYear
            val availableyears = uiStateOf(state).availableYears
            val yearmenuexpanded = uiStateOf(state).yearMenuExpanded
            val schedulepage = uiStateOf(state).schedulePage
            val scheduleplayername = uiStateOf(state).schedulePlayerName
            val ig0 = remember(model) { { q: String -> model.onEvent(PlayerProfileUiEvent.ScheduleSearchQueryChanged(q)) } }
            val ig1 = remember(model) { { model.onEvent(PlayerProfileUiEvent.PreviousYear) } }
            val ig2 = remember(model) { { model.onEvent(PlayerProfileUiEvent.NextYear) } }
            val ig3 = remember(model) { { model.onEvent(PlayerProfileUiEvent.ToggleYearMenu) } }
            val ig4 = remember(model) { { model.onEvent(PlayerProfileUiEvent.DismissYearMenu) } }
            val ig5 = remember(model) { { idx: Int -> model.onEvent(PlayerProfileUiEvent.SelectYear(idx)) } }
            val ig6 = remember(model) { { model.onEvent(PlayerProfileUiEvent.ScheduleRefresh) } }
            val ig7 = remember(model) { { model.onEvent(PlayerProfileUiEvent.ScheduleLoadMore) } }
            val ig8 = remember(model) { { model.onEvent(PlayerProfileUiEvent.ScheduleRetryInitial) } }
            val ig9 = remember(model) { { model.onEvent(PlayerProfileUiEvent.ScheduleRetryLoadMore) } }
            val ig10 = remember(model) { { cid: String -> model.onEvent(PlayerProfileUiEvent.PlayerClick(cid)) } }
            val ig11 = remember(model) { { mid: String -> model.onEvent(PlayerProfileUiEvent.ScheduleMatchClicked(mid)) } }
            // Also keyed on confirmFirst because the lambda captures it. The reservation event is
            // sent only if confirmFirst calls the action passed to it.
            val ig12 = remember(model, confirmFirst) { { mid: String -> confirmFirst { model.onEvent(PlayerProfileUiEvent.ScheduleReservationClicked(mid)) } } }
            // Same event as ig11, with an extra positional true. ig14 passes false, true.
            val ig13 = remember(model) { { mid: String -> model.onEvent(PlayerProfileUiEvent.ScheduleMatchClicked(mid, true)) } }
            val ig14 = remember(model) { { mid: String -> model.onEvent(PlayerProfileUiEvent.ScheduleMatchClicked(mid, false, true)) } }
            // Arguments are positional, so their order must match PlayerScheduleContent's
            // parameters. ig13 and ig14 come before ig12 here, unlike their declaration order.
            PlayerScheduleContent(
                playerId,
                selectedyear,
                availableyears,
                yearmenuexpanded,
                schedulepage,
                scheduleplayername,
                ig0,
                ig1,
                ig2,
                ig3,
                ig4,
                ig5,
                ig6,
                ig7,
                ig8,
                ig9,
                ig10,
                ig11,
                ig13,
                ig14,
                ig12
            )
        }
        PlayerProfileTab.Dynamics -> {
            val currentmatch = uiStateOf(state).currentMatch
            val currentmatchloading = uiStateOf(state).currentMatchLoading
            val currentmatcherror = uiStateOf(state).currentMatchError
            val newspage = uiStateOf(state).newsPage
            val pg0 = remember(model) { { model.onEvent(PlayerProfileUiEvent.RefreshDynamics) } }
            val pg1 = remember(model) { { model.onEvent(PlayerProfileUiEvent.RetryCurrentMatch) } }
            val pg2 = remember(model) { { model.onEvent(PlayerProfileUiEvent.CurrentMatchClick()) } }
            // Same event as pg2, with true in place of the default argument.
            val pg3 = remember(model) { { model.onEvent(PlayerProfileUiEvent.CurrentMatchClick(true)) } }
            val pg4 = remember(model) { { model.onEvent(PlayerProfileUiEvent.NewsLoadMore) } }
            val pg5 = remember(model) { { model.onEvent(PlayerProfileUiEvent.NewsRetryInitial) } }
            val pg6 = remember(model) { { model.onEvent(PlayerProfileUiEvent.NewsRetryLoadMore) } }
            val pg8 = remember(model) { { cid: String -> model.onEvent(PlayerProfileUiEvent.PlayerClick(cid)) } }
            // Declared after pg8, but passed by name below, so the order makes no difference.
            val pg7 = remember(model) { { id: String, otherplayer: Int -> model.onEvent(PlayerProfileUiEvent.NewsClick(id, otherplayer)) } }
            PlayerDynamicsContent(
                playerId = playerId,
                currentMatch = currentmatch,
                currentMatchLoading = currentmatchloading,
                currentMatchError = currentmatcherror,
                newsPage = newspage,
                onRefresh = pg0,
                onRetryCurrentMatch = pg1,
                onLoadMore = pg4,
                onRetryNewsInitial = pg5,
                onRetryNewsLoadMore = pg6,
                onCurrentMatchClick = pg2,
                onCurrentMatchNotifyClick = pg3,
                onPlayerClick = pg8,
                onNewsClick = pg7
            )
        }
    }
}

/**
 * Steps 0 and 1 pass false, and step 2 or any later step passes true.
 */
private fun onFeatureGuidePrimary(session: FeatureGuideSession, currentStep: Int) {
    session.onPrimary(currentStep >= 2)
}

private fun onFollowHintCancelled(model: PlayerProfileViewModel, followHintVisible: MutableState<Boolean>) {
    // The hint is hidden locally first, and then the cancellation is reported to the model.
    setFollowHintVisible(followHintVisible, false)
    model.onEvent(PlayerProfileUiEvent.FollowHintCancelled)
}

private fun onSubscribeHintConfirmed(model: PlayerProfileViewModel, subscribeHintVisible: MutableState<Boolean>) {
    // The hint is hidden locally first, and then the confirmation is reported to the model.
    setSubscribeHintVisible(subscribeHintVisible, false)
    model.onEvent(PlayerProfileUiEvent.SubscribeHintConfirmed)
}

/**
 * Same order as the confirm path. The only difference is the event that is sent.
 */
private fun onSubscribeHintCancelled(model: PlayerProfileViewModel, subscribeHintVisible: MutableState<Boolean>) {
    setSubscribeHintVisible(subscribeHintVisible, false)
    model.onEvent(PlayerProfileUiEvent.SubscribeHintCancelled)
}
