/*
 * Loads the Chinese 8-ball season ranking into UI state and turns back and player clicks into
 * one-off effects. Enter and RetryClicked go to loadPlayers. It cancels any earlier job, marks the
 * state as loading, then runs loadSeasonRanking in viewModelScope. It writes either the player
 * list or the error into state and sets hasLoaded in both cases. loadSeasonRanking first looks up
 * a ranking group id, then requests pages until the repository reports no more.
 */
package com.brivirio.billiard.feature.data.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.LeaderboardEntry
import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OfficialPlayerRankingViewModel(
    private val repository: DataRepository,
    private val pageSize: Int = PAGE_SIZE,
) : MviViewModel<
    OfficialPlayerRankingUiState,
    OfficialPlayerRankingUiEvent,
    OfficialPlayerRankingUiEffect,
    >(initialState = OfficialPlayerRankingUiState()) {

    /**
     * Holds the running load so that a forced retry can cancel it before a new load starts.
     */
    private var loadJob: Job? = null

    override fun onEvent(event: OfficialPlayerRankingUiEvent) {
        when (event) {
            OfficialPlayerRankingUiEvent.Enter -> loadPlayers(force = false)
            OfficialPlayerRankingUiEvent.RetryClicked -> loadPlayers(force = true)
            OfficialPlayerRankingUiEvent.BackClicked -> emitEffect(OfficialPlayerRankingUiEffect.NavigateBack)
            is OfficialPlayerRankingUiEvent.PlayerClicked -> {
                emitEffect(OfficialPlayerRankingUiEffect.OpenPlayerProfile(event.playerId))
            }
        }
    }

    private fun loadPlayers(force: Boolean) {
        val current = state.value
        // Enter is ignored while a load is running or after any result, success or failure, has
        // arrived. Only RetryClicked reloads after that, so re-entering after a failure keeps the
        // error shown.
        if (!force && (current.isLoading || current.hasLoaded)) return
        loadJob?.cancel()
        // The loading flag is set only when no players are shown yet, so a retry over an existing
        // list keeps that list visible. The old error is always cleared.
        setState {
            copy(
                isLoading = players.isEmpty(),
                error = null,
            )
        }
        loadJob = viewModelScope.launch {
            when (val result = loadSeasonRanking()) {
                is AppResult.Success -> setState {
                    copy(
                        players = result.value,
                        isLoading = false,
                        error = null,
                        hasLoaded = true,
                    )
                }

                is AppResult.Failure -> setState {
                    copy(
                        isLoading = false,
                        error = result.error,
                        hasLoaded = true,
                    )
                }
            }
        }
    }

    /** The season ranking of the first Chinese 8-ball group from rank/season/page, page after page, as table rows. */
    private suspend fun loadSeasonRanking(): AppResult<List<LeaderboardEntry.Player>> {
        val type = SeasonRankingType.ChineseEightBall
        // If the group lookup fails or returns no groups, groupId becomes an empty string and the
        // page requests are still sent with it.
        val groupId = (repository.loadRankingGroups(type) as? AppResult.Success)?.value?.firstOrNull()?.id.orEmpty()
        val players = mutableListOf<LeaderboardEntry.Player>()
        var pageNum = 1
        // The loop stops when hasMore is false or a page comes back empty, so a server that keeps
        // saying hasMore cannot loop forever. With PAGE_SIZE 50 and 120 players, the pages hold
        // 50, 50 and 20.
        do {
            // pageNum++ passes the current number and then advances it, so requests go 1, 2, 3. A
            // failed page returns that failure at once and drops the pages already gathered.
            val page = when (val r = repository.loadSeasonRankingsPage(type, DEFAULT_LEADERBOARD_YEAR.toInt(), pageNum++, pageSize, groupId)) {
                is AppResult.Success -> r.value
                is AppResult.Failure -> return r
            }
            // Each row keeps the server's rank. The last two constructor arguments are fixed at 0
            // and "" for every row.
            players += page.items.map { LeaderboardEntry.Player(it.rank, it.playerName, it.playerId, it.avatarUrl, it.score, it.clearanceCount, it.tableClearCount, 0, "") }
        } while (page.hasMore && page.items.isNotEmpty())
        return AppResult.Success(players)
    }

    /**
     * The effect is sent from its own coroutine in viewModelScope, so onEvent returns without
     * waiting.
     */
    private fun emitEffect(effect: OfficialPlayerRankingUiEffect) {
        viewModelScope.launch {
            sendEffect(effect)
        }
    }

    companion object {
        const val DEFAULT_LEADERBOARD_YEAR: String = "2026"
        const val PAGE_SIZE: Int = 50

        /**
         * The factory always uses the default PAGE_SIZE; only the repository can be passed in.
         */
        fun factory(repository: DataRepository): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                OfficialPlayerRankingViewModel(repository = repository)
            }
        }
    }
}
