package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.permission.NotificationPermissionSettingsDialog
import com.brivirio.billiard.core.ui.permission.openAppNotificationSettings
import com.brivirio.billiard.core.ui.permission.rememberNotificationPermissionRequester
import com.brivirio.billiard.feature.match.ui.vm.MatchTab
import com.brivirio.billiard.feature.match.ui.vm.MatchUiEffect
import com.brivirio.billiard.feature.match.ui.vm.MatchUiEvent
import com.brivirio.billiard.feature.match.ui.vm.MatchViewModel

@Composable
fun MatchScreen(
    repository: MatchRepository,
    refreshToTodayRequestId: Long = 0L,
    selectLiveTabRequestId: Long = 0L,
    selectReplayTabRequestId: Long = 0L,
    selectAllTabRequestId: Long = 0L,
    matchTabHoleInWindow: Rect? = null,
    onOpenMatchDetail: (matchId: String, openLiveVideo: Boolean, openReplayVideo: Boolean) -> Unit = { _, _, _ -> },
    onOpenPlayerProfile: (playerId: String) -> Unit = {},
    onRequireLogin: (action: () -> Unit) -> Unit = { action -> action() },
    viewModel: MatchViewModel = viewModel(factory = MatchViewModel.factory(repository)),
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val requestNotificationPermission = rememberNotificationPermissionRequester()
    // Dialog visibility is saveable, so an open dialog reappears after recreation.
    var showNotificationSettings by rememberSaveable { mutableStateOf(false) }
    var showSubscribeHint by rememberSaveable { mutableStateOf(false) }
    // These are saveable so handled requests survive recreation and are not applied twice.
    var handledRefreshId by rememberSaveable { mutableLongStateOf(0L) }
    var acceptedRefreshId by rememberSaveable { mutableLongStateOf(0L) }
    var handledSelectLiveTabId by rememberSaveable { mutableLongStateOf(0L) }
    var handledSelectReplayTabId by rememberSaveable { mutableLongStateOf(0L) }
    var handledSelectAllTabId by rememberSaveable { mutableLongStateOf(0L) }

    // Only the first pending tab request (live, then replay, then all) is applied on entry.
    LaunchedEffect(Unit) {
        // The request ids are read once, at first composition. Id changes while the screen stays
        // shown are not seen here. Pending requests that lose out keep their old handled id, so
        // they can still win on a later entry.
        val shouldSelectLive = selectLiveTabRequestId > handledSelectLiveTabId
        val shouldSelectReplay = selectReplayTabRequestId > handledSelectReplayTabId
        val shouldSelectAll = selectAllTabRequestId > handledSelectAllTabId
        when {
            shouldSelectLive -> {
                handledSelectLiveTabId = selectLiveTabRequestId
                viewModel.onEvent(MatchUiEvent.EnterWithTab(MatchTab.Live))
            }
            shouldSelectReplay -> {
                handledSelectReplayTabId = selectReplayTabRequestId
                viewModel.onEvent(MatchUiEvent.EnterWithTab(MatchTab.Replay))
            }
            shouldSelectAll -> {
                handledSelectAllTabId = selectAllTabRequestId
                viewModel.onEvent(MatchUiEvent.EnterWithTab(MatchTab.All))
            }
            else -> viewModel.onEvent(MatchUiEvent.Enter)
        }
    }

    LaunchedEffect(refreshToTodayRequestId) {
        // Request ids only count up, and 0 means no request. The handled id is saveable, so a
        // request already seen is not replayed after the activity is recreated.
        if (refreshToTodayRequestId <= handledRefreshId) return@LaunchedEffect
        handledRefreshId = refreshToTodayRequestId
        // A request that arrives during a refresh is marked handled but dropped, not queued. Only
        // an accepted one advances acceptedRefreshId.
        if (!state.isRefreshing) {
            acceptedRefreshId = refreshToTodayRequestId
            viewModel.onEvent(MatchUiEvent.RefreshToToday)
        }
    }

    var positionSession by rememberSaveable { mutableIntStateOf(0) }
    var positionSessionLoaded by rememberSaveable { mutableStateOf(false) }

    // A new position session starts each time the list becomes loaded.
    LaunchedEffect(state.hasLoaded) {
        // The saveable flag makes this count only false-to-true transitions. A state restored
        // already loaded does not start a new session.
        if (state.hasLoaded && !positionSessionLoaded) positionSession++
        positionSessionLoaded = state.hasLoaded
    }

    LaunchedEffect(viewModel, context, requestNotificationPermission) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is MatchUiEffect.EnsureNotificationPermission ->
                    requestNotificationPermission.request { showNotificationSettings = true }
                is MatchUiEffect.ShowSubscribeHint ->
                    showSubscribeHint = true
                is MatchUiEffect.OpenMatchDetail ->
                    onOpenMatchDetail(effect.matchId, effect.openLiveVideo, effect.openReplayVideo)
                is MatchUiEffect.OpenPlayerProfile ->
                    onOpenPlayerProfile(effect.playerId)
            }
        }
    }

    // The fingerprint changes whenever a refresh is accepted, a position session starts, or the
    // refreshing flag flips. For example, "3:2:false" becomes "3:2:true" once refresh 3 starts.
    // remember(viewModel) keeps the onEvent reference stable across recompositions.
    MatchScreenContent(
        state = state,
            stateContractFingerprint =
                "${acceptedRefreshId}:$positionSession:${state.isRefreshing}",
        matchTabHoleInWindow = matchTabHoleInWindow,
        onEvent = remember(viewModel) { viewModel::onEvent },
        onRequireLogin = onRequireLogin,
    )

    if (showNotificationSettings) {
        NotificationPermissionSettingsDialog(
            onDismiss = { showNotificationSettings = false },
            onOpenSettings = {
                showNotificationSettings = false
                openAppNotificationSettings(context)
            },
        )
    }

    if (showSubscribeHint) {
        BilliardConfirmDialog(
            title = stringResource(R.string.common_match_reservation_subscribe_title),
            message = stringResource(R.string.common_match_reservation_subscribe_message),
            confirmText = stringResource(R.string.common_confirm),
            dismissText = stringResource(R.string.common_cancel),
            onConfirm = {
                showSubscribeHint = false
                viewModel.onEvent(MatchUiEvent.SubscribeHintConfirmed)
            },
            onDismiss = {
                showSubscribeHint = false
                viewModel.onEvent(MatchUiEvent.SubscribeHintCancelled)
            },
        )
    }
}
