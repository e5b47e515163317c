/*
 * Drives the head-to-head comparison screen. UI events enter through onEvent, and each handler
 * updates PlayerPkUiState via setState, starts repository loads in viewModelScope, or sends
 * navigation and toast effects through emitEffect. The first load picks the left player from a
 * search by the entry name and the right player from the full list, then fetches both players'
 * stats. Each kind of request keeps its own Job, and starting a new one of the same kind cancels
 * the previous one. The selected game type is converted to a wire string for every list request.
 */
package com.brivirio.billiard.feature.data.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.PlayerListItem
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.data.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Copies the list item's id, names, avatar, nationality, flag and best rank one to one into the
 * side card model. It is used for the initial pair, game-type refreshes and picker choices.
 */
internal fun PlayerListItem.toSideUi(): PlayerPkSideUi = PlayerPkSideUi(
    playerId = playerId,
    name = name,
    enName = enName,
    avatarUrl = avatarUrl,
    nationality = nationality,
    flagUrl = flagUrl,
    bestRank = bestRank,
)

/**
 * entryPlayerId seeds the left side on the first load, and entryPlayerName is the keyword used to
 * search for that player.
 */
class PlayerPkViewModel(
    private val repository: DataRepository,
    private val entryPlayerId: String,
    private val entryPlayerName: String,
) : MviViewModel<PlayerPkUiState, PlayerPkUiEvent, PlayerPkUiEffect>(initialState = PlayerPkUiState()) {

    // Page, stats, picker search and game-type refresh can run at the same time, but a new request
    // of one kind cancels only its own predecessor.
    private var pageJob: Job? = null
    private var statsJob: Job? = null
    private var pickerJob: Job? = null
    private var refreshJob: Job? = null

    override fun onEvent(event: PlayerPkUiEvent) {
        when (event) {
            PlayerPkUiEvent.Enter -> loadPage(force = false)
            PlayerPkUiEvent.BackClick -> emitEffect(PlayerPkUiEffect.NavigateBack)
            // Retry forces a reload even after hasLoadedOnce. When a left player is already set,
            // its id is kept instead of falling back to the entry id.
            PlayerPkUiEvent.RetryPage -> loadPage(force = true)
            PlayerPkUiEvent.RetryStats -> reloadStats()
            is PlayerPkUiEvent.SelectGameType -> onSelectGameType(event.type)
            is PlayerPkUiEvent.OpenPicker -> openPicker(event.side)
            PlayerPkUiEvent.DismissPicker -> dismissPicker()
            is PlayerPkUiEvent.PickerSearchChanged ->
                setState { copy(pickerKeyword = event.keyword) }
            is PlayerPkUiEvent.SelectOpponent -> selectOpponent(event.item)
            PlayerPkUiEvent.RetryPicker -> loadPickerList(state.value.pickerKeyword)
            is PlayerPkUiEvent.RankClick -> openRankHistory(event.side)
        }
    }

    // Emits the rank-history effect for the tapped side. Nothing happens when that side is empty
    // or its player id is blank.
    private fun openRankHistory(side: PlayerPkSide) {
        val player = when (side) {
            PlayerPkSide.Left -> state.value.leftPlayer
            PlayerPkSide.Right -> state.value.rightPlayer
        } ?: return
        val rankPlayerId = player.playerId.takeIf { it.isNotBlank() } ?: return
        emitEffect(
            PlayerPkUiEffect.OpenPlayerRankHistory(
                playerId = rankPlayerId,
                playerName = player.name,
                avatarUrl = player.avatarUrl,
            ),
        )
    }

    private fun onSelectGameType(type: PlayerGameType) {
        // Selecting the current type again is ignored, so no refresh request is sent.
        if (type == state.value.selectedGameType) return
        setState { copy(selectedGameType = type) }
        // Only the player list and the side cards are refreshed here; stats are not reloaded.
        refreshListForGameType(type)
    }

    /**
     * 左侧：按入口选手名搜索的结果中优先取 entryPlayerId，否则取第一项；
     * 右侧：全量列表中第一个与左侧不同的选手
     */
    private fun loadPage(force: Boolean) {
        val current = state.value
        // Without force, the page loads once per ViewModel, and a page load that is still running
        // is not restarted.
        if (!force && current.hasLoadedOnce) return
        if (!force && pageJob?.isActive == true) return

        // The left player already shown takes priority, so a retry keeps it. On the first load
        // this falls back to entryPlayerId.
        val leftId = current.leftPlayer?.playerId?.takeIf { it.isNotBlank() } ?: entryPlayerId
        // A blank id cannot be searched, so the page ends with an invalid_player business error
        // and is still marked as loaded.
        if (leftId.isBlank()) {
            setState {
                copy(
                    pageLoading = false,
                    pageError = AppError.Biz("invalid_player"),
                    hasLoadedOnce = true,
                )
            }
            return
        }

        pageJob?.cancel()
        setState { copy(pageLoading = true, pageError = null) }
        pageJob = viewModelScope.launch {
            val wireType = gameTypeWire(state.value.selectedGameType)
            val keyword = entryPlayerName.takeIf { it.isNotBlank() }
            // The two list requests run one after the other. A blank entry name sends a null
            // keyword, which gives the first request the same arguments as the full-list request.
            val listResult = repository.loadPlayerList(keyword, wireType)
            val fullListResult = repository.loadPlayerList(null, wireType)
            // The keyword list is checked first, so its error is the one shown when both requests
            // fail.
            when {
                listResult is AppResult.Failure -> {
                    setState {
                        copy(
                            pageLoading = false,
                            pageError = listResult.error,
                            hasLoadedOnce = true,
                        )
                    }
                }
                fullListResult is AppResult.Failure -> {
                    setState {
                        copy(
                            pageLoading = false,
                            pageError = fullListResult.error,
                            hasLoadedOnce = true,
                        )
                    }
                }
                else -> {
                    val fixedList = (listResult as AppResult.Success).value
                    val fullList = (fullListResult as AppResult.Success).value
                    // Example: leftId p1 with search results [p2, p1] gives p1. If p1 is absent,
                    // p2 is taken, and an empty result leaves the left side null.
                    val leftFromFixed = fixedList.firstOrNull { it.playerId == leftId }
                        ?: fixedList.firstOrNull()
                    // Shadows the outer leftId with the id actually chosen, which is empty when
                    // nothing was found. The right pick and the stats request use this value.
                    val leftId = leftFromFixed?.playerId ?: ""
                    val leftSide = leftFromFixed?.toSideUi()
                    // Example: full list [p1, p3] with left p1 picks p3. With no left player, the
                    // first entry with a non-empty id is taken.
                    val rightFromFull = fullList.firstOrNull { it.playerId != leftId }
                    val rightSide = rightFromFull?.toSideUi()
                    // The full list also fills the picker, so the picker has items before any
                    // search runs.
                    setState {
                        copy(
                            pageLoading = false,
                            pageError = null,
                            leftPlayer = leftSide,
                            rightPlayer = rightSide,
                            pickerItems = fullList,
                            hasLoadedOnce = true,
                        )
                    }
                    // Stats need a player on both sides. Otherwise, stats left over from an
                    // earlier pair are cleared.
                    if (leftId.isNotBlank() && rightSide?.playerId != null) {
                        loadStats(leftId, rightSide.playerId)
                    } else {
                        setState { copy(statsLoading = false, leftStats = null, rightStats = null) }
                    }
                }
            }
        }
    }

    /** 切换玩法后刷新选手列表，并用新列表中的数据更新左右两侧选手；搜索中的弹窗列表保持不变 */
    private fun refreshListForGameType(type: PlayerGameType) {
        // A newer game-type switch cancels the refresh still running for the previous type.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            val result = repository.loadPlayerList(
                keyword = null,
                gameType = gameTypeWire(type),
            )
            when (result) {
                is AppResult.Failure -> {
                    // On failure the current players and picker list are kept, and only a toast is
                    // shown.
                    emitEffect(PlayerPkUiEffect.ShowToast(R.string.data_player_refresh_failed))
                }
                is AppResult.Success -> {
                    val list = result.value
                    val currentLeftId = state.value.leftPlayer?.playerId.orEmpty()
                    val currentRightId = state.value.rightPlayer?.playerId.orEmpty()
                    // Each side is replaced by its entry in the new list when its id is found
                    // there; otherwise the old card stays.
                    val newLeft = list.firstOrNull { it.playerId == currentLeftId }?.toSideUi()
                        ?: state.value.leftPlayer
                    val newRight = list.firstOrNull { it.playerId == currentRightId }?.toSideUi()
                        ?: state.value.rightPlayer
                    // While the picker is open with a typed keyword, its search results are left
                    // untouched. Otherwise the picker list becomes the new full list.
                    setState {
                        copy(
                            pickerItems = if (pickerVisible && pickerKeyword.isNotBlank()) pickerItems else list,
                            leftPlayer = newLeft,
                            rightPlayer = newRight,
                        )
                    }
                }
            }
        }
    }

    // Does nothing unless both sides are set.
    private fun reloadStats() {
        val leftId = state.value.leftPlayer?.playerId ?: return
        val rightId = state.value.rightPlayer?.playerId ?: return
        loadStats(leftId, rightId)
    }

    private fun loadStats(leftId: String, rightId: String) {
        // A new pair cancels the stats load still running for the previous pair.
        statsJob?.cancel()
        setState { copy(statsLoading = true, statsError = null) }
        statsJob = viewModelScope.launch {
            // Stats are fetched per player, one after the other, and no game type is passed.
            val leftResult = repository.loadPlayerStats(leftId)
            val rightResult = repository.loadPlayerStats(rightId)
            // The left failure wins when both fail. On any failure, the stats shown before stay in
            // state.
            when {
                leftResult is AppResult.Failure -> {
                    setState {
                        copy(
                            statsLoading = false,
                            statsError = leftResult.error,
                        )
                    }
                }
                rightResult is AppResult.Failure -> {
                    setState {
                        copy(
                            statsLoading = false,
                            statsError = rightResult.error,
                        )
                    }
                }
                else -> {
                    setState {
                        copy(
                            statsLoading = false,
                            statsError = null,
                            leftStats = (leftResult as AppResult.Success).value,
                            rightStats = (rightResult as AppResult.Success).value,
                        )
                    }
                }
            }
        }
    }

    // Each time the picker opens, it starts with an empty keyword and reloads the list for the
    // selected type.
    private fun openPicker(side: PlayerPkSide) {
        setState {
            copy(
                pickerVisible = true,
                pickerSide = side,
                pickerKeyword = "",
                pickerError = null,
            )
        }
        loadPickerList("")
    }

    private fun dismissPicker() {
        // Cancels any running search. Items already loaded stay in state.
        pickerJob?.cancel()
        pickerJob = null
        setState {
            copy(
                pickerVisible = false,
                pickerKeyword = "",
                pickerLoading = false,
                pickerError = null,
            )
        }
    }

    private fun loadPickerList(keyword: String) {
        pickerJob?.cancel()
        // Items are cleared before the request, so the list is empty while loading and stays empty
        // after a failure.
        setState { copy(pickerLoading = true, pickerError = null, pickerItems = emptyList()) }
        pickerJob = viewModelScope.launch {
            // A blank keyword becomes null, the same keyword value the page load uses for the full
            // list.
            val result = repository.loadPlayerList(
                keyword = keyword.takeIf { it.isNotBlank() },
                gameType = gameTypeWire(state.value.selectedGameType),
            )
            when (result) {
                is AppResult.Failure -> {
                    setState {
                        copy(
                            pickerLoading = false,
                            pickerError = result.error,
                        )
                    }
                }
                is AppResult.Success -> {
                    setState {
                        copy(
                            pickerLoading = false,
                            pickerError = null,
                            pickerItems = result.value,
                        )
                    }
                }
            }
        }
    }

    // Applies a picker choice to the side the picker was opened for.
    private fun selectOpponent(item: PlayerListItem) {
        val current = state.value
        val side = current.pickerSide
        val otherSideId = when (side) {
            PlayerPkSide.Left -> current.rightPlayer?.playerId
            PlayerPkSide.Right -> current.leftPlayer?.playerId
        }
        // Example: with p1 on the left, picking p1 for the right side shows a toast and returns
        // with the picker still open. A missing other side never matches.
        if (item.playerId == otherSideId) {
            emitEffect(PlayerPkUiEffect.ShowToast(R.string.data_pk_same_player))
            return
        }

        val newSide = item.toSideUi()
        val newLeft = if (side == PlayerPkSide.Left) newSide else current.leftPlayer
        val newRight = if (side == PlayerPkSide.Right) newSide else current.rightPlayer

        // stop player picker job
        pickerJob?.cancel()
        pickerJob = null

        setState {
            copy(
                pickerVisible = false,
                pickerKeyword = "",
                pickerLoading = false,
                pickerError = null,
                leftPlayer = newLeft,
                rightPlayer = newRight,
            )
        }
        // Stats reload only once both sides hold a player.
        val leftId = newLeft?.playerId ?: return
        val rightId = newRight?.playerId ?: return
        loadStats(leftId, rightId)
    }

    // The effect is sent from a coroutine in viewModelScope, so non-suspending handlers can emit
    // it.
    private fun emitEffect(effect: PlayerPkUiEffect) {
        viewModelScope.launch { sendEffect(effect) }
    }

    companion object {
        /**
         * These strings are passed as gameType to every player list request.
         */
        fun gameTypeWire(type: PlayerGameType): String = when (type) {
            PlayerGameType.ChineseEightBall -> "CHINESE_EIGHT_BALL"
            PlayerGameType.ChineseNineBall -> "CHINESE_NINE_BALL"
        }

        /**
         * Builds the ViewModel through an initializer factory, passing the repository and the
         * entry player arguments.
         */
        fun factory(
            repository: DataRepository,
            entryPlayerId: String,
            entryPlayerName: String,
        ): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                PlayerPkViewModel(
                    repository = repository,
                    entryPlayerId = entryPlayerId,
                    entryPlayerName = entryPlayerName,
                )
            }
        }
    }
}
