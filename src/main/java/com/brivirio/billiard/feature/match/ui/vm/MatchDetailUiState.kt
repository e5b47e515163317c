/*
 * Holds every value the match detail screen shows as one immutable UiState, covering match
 * metadata, tab selection, chat connection and history paging, a paged live timeline, player
 * stats, match records, live sources and media playback. Chat history, player stats and match
 * records each keep their own loading and error fields, so one section can load or fail without
 * touching the others. Defaults describe the screen before any data arrives: loading is true, text
 * is empty, chat is Idle, and the live timeline pages by 10.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.ChatConnectionState
import com.brivirio.billiard.core.data.repository.MatchChatMessage
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchLiveChannel
import com.brivirio.billiard.core.data.repository.MatchLiveEvent
import com.brivirio.billiard.core.ui.mvi.UiState
import com.brivirio.billiard.core.ui.paging.PagedListUiState

/**
 * As a data class, its equality compares every field, so changing a counter such as
 * liveReloadToken makes a copied state unequal to the previous one even when all other fields
 * match.
 */
data class MatchDetailUiState(
    val loading: Boolean = true,
    val matchId: String = "",
    val title: String = "",
    val series: String = "",
    val description: String = "",
    val detail: MatchDetail? = null,
    val selectedTab: MatchDetailTab = MatchDetailTab.ChatRoom,
    val tabs: List<MatchDetailTabUiModel> = emptyList(),
    val chatConnectionState: ChatConnectionState = ChatConnectionState.Idle,
    val chatHistoryLoading: Boolean = false,
    val chatHistoryError: AppError? = null,
    val chatHistoryLoadingPrevious: Boolean = false,
    val chatHistoryLoadPreviousError: AppError? = null,
    val chatHistoryEndReached: Boolean = false,
    val chatHistoryPageNum: Int = 0,
    val chatMessages: List<MatchChatMessage> = emptyList(),
    val liveTimeline: PagedListUiState<MatchLiveEvent> = PagedListUiState(pageSize = 10),
    val liveTabRefreshing: Boolean = false,
    val playerStatsLoading: Boolean = false,
    val playerStatsLoaded: Boolean = false,
    val playerStatsError: AppError? = null,
    val playerStatRows: List<MatchPlayerStatUiRow> = emptyList(),
    val matchRecordLoading: Boolean = false,
    val matchRecordLoaded: Boolean = false,
    val matchRecordError: AppError? = null,
    val matchRecordGroups: List<MatchRecordGroupUiModel> = emptyList(),
    val liveSources: List<MatchLiveChannel> = emptyList(),
    val liveSourceSheetVisible: Boolean = false,
    val mediaMode: MatchDetailMediaMode = MatchDetailMediaMode.None,
    val mediaUrl: String = "",
    val mediaFullscreen: Boolean = false,
    val playbackRate: Float = 1f,
    val liveReloadToken: Int = 0,
    val draftMessage: String = "",
    val menuVisible: Boolean = false,
    val error: AppError? = null
) : UiState
