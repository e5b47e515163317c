/*
 * ViewModel for the data screen that turns UI events into changes of one DataUiState and sends
 * navigation and toasts out as effects. Ranking paging runs through three PagedListController
 * instances, one per SeasonRankingType. Each controller reads and writes its slice of state
 * through lambdas. A type's group list is loaded before its rankings, because the request key
 * reads the selected season and group id from state when each request is made.
 * appliedRankingSeason records which season the cached pages belong to.
 */
package com.brivirio.billiard.feature.data.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.PagedResult
import com.brivirio.billiard.core.data.repository.SeasonRankingType
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.paging.PagedListController
import com.brivirio.billiard.feature.data.R
import kotlinx.coroutines.launch

// 数据模块 ViewModel：维护赛事 Tab、当前赛季与 89/另类榜单状态，并通过事件/副作用连接页面。
class DataViewModel(
    private val repository: DataRepository,
    currentYear: Int = currentCalendarYear()
) : MviViewModel<DataUiState, DataUiEvent, DataUiEffect>(
    DataUiState(
        availableSeasons = buildAvailableYears(currentYear),
        selectedSeason = currentYear
    )
) {
    /**
     * Can differ from state.selectedSeason, because highlightSeason changes only the latter; a
     * mismatch means the cached ranking pages belong to another season.
     */
    private var appliedRankingSeason: Int = currentYear

    /**
     * Each controller reaches state only through its lambdas, which read the field matching its
     * type, so all three can be built while the class is constructed.
     */
    private val eightBallController = createRankingController(SeasonRankingType.ChineseEightBall)
    private val nineBallController = createRankingController(SeasonRankingType.ChineseNineBall)
    private val otherController = createRankingController(SeasonRankingType.Other)

    override fun onEvent(event: DataUiEvent) {
        when (event) {
            DataUiEvent.Enter -> {
                // 进入数据页时准备当前赛事的分组，并进入榜单分页。
                ensureGroups(state.value.selectedRankingType, enterRankingAfter = true)
            }
            is DataUiEvent.SelectTab -> selectTab(event.tab)
            is DataUiEvent.SelectRankingType -> selectRankingType(event.type, event.groupId)
            is DataUiEvent.SelectSeason -> selectSeason(event.season)
            is DataUiEvent.HighlightSeason -> highlightSeason(event.season)
            is DataUiEvent.GroupMenuExpandedChange -> setGroupMenuExpanded(event.expanded)
            is DataUiEvent.SelectGroup -> selectGroup(state.value.selectedRankingType, event.groupId)
            is DataUiEvent.RetryLoadGroups ->
                loadGroups(event.type, enterRankingAfter = true)
            is DataUiEvent.RefreshRankings -> controllerFor(event.type).refresh()
            is DataUiEvent.LoadMoreRankings -> controllerFor(event.type).loadMore()
            is DataUiEvent.RetryInitialRankings -> controllerFor(event.type).retryInitial()
            is DataUiEvent.RetryLoadMoreRankings -> controllerFor(event.type).retryLoadMore()
            DataUiEvent.SearchClicked -> viewModelScope.launch {
                sendEffect(DataUiEffect.OpenSearch)
            }
            is DataUiEvent.PlayerClicked -> viewModelScope.launch {
                sendEffect(DataUiEffect.OpenPlayerProfile(event.playerId))
            }
        }
    }

    // 用户手动切换赛事 Tab 后立即决定是否激活分页状态机；切走后保留现有状态并等待用户再次选择。
    private fun selectTab(tab: DataTab) {
        // Skips a redundant state emission on a repeated tab click, but the ranking steps below
        // still run for every Ranking89 click.
        if (state.value.selectedTab != tab) {
            setState { copy(selectedTab = tab) }
        }
        if (tab == DataTab.Ranking89) {
            // Must run before ensureGroups so that a following enter() starts from the emptied
            // state instead of reusing the other season's pages.
            applySelectedSeasonToRankingsIfStale()
            ensureGroups(state.value.selectedRankingType, enterRankingAfter = true)
        }
    }

    // 切回 89 数据页时，若当前展示的已不是所选赛季的分页结果，整段重载（清列表+重置游标），
    // 避免换季后仍残留上一赛季的榜单。已是当前赛季则不动，仅由分组切换等触发增量。
    private fun applySelectedSeasonToRankingsIfStale() {
        val season = state.value.selectedSeason
        // For example, after highlightSeason(2024) while 2025 is applied, the values differ and
        // all three controllers are emptied.
        if (appliedRankingSeason == season) return
        appliedRankingSeason = season
        // 重建每类排名的 controller 状态。
        SeasonRankingType.entries.forEach { type ->
            val controller = controllerFor(type)
            // Only replaces the cached state and does not request anything; loading happens on the
            // next enter().
            controller.replaceState(controller.newState())
        }
    }

    // 用户重复点击当前赛事时表示打开/关闭分组菜单；切换赛事时默认分组需要等待接口返回后创建 key。
    private fun selectRankingType(type: SeasonRankingType, groupId: String) {
        val currentState = state.value
        if (currentState.selectedRankingType == type) {
            // Tapping the already selected type only toggles the menu and leaves groups and
            // rankings untouched.
            setGroupMenuExpanded(!currentState.groupMenuExpanded)
            return
        }
        setState { copy(selectedRankingType = type, groupMenuExpanded = false) }
        ensureGroups(type, enterRankingAfter = true)
    }

    private fun setGroupMenuExpanded(expanded: Boolean) {
        setState { copy(groupMenuExpanded = expanded) }
        // Opening the menu only makes sure the group list exists; enterRankingAfter is false, so
        // no ranking page is requested.
        if (expanded) ensureGroups(state.value.selectedRankingType, enterRankingAfter = false)
    }

    // 切换分组只在 id 确实变化时重置第一页；重复点击同一分组不重复发起请求。
    private fun selectGroup(type: SeasonRankingType, groupId: String) {
        // Read before setState so it can be compared with the new id; adding the pair to the map
        // replaces any earlier entry for this type.
        val previousGroupId = state.value.selectedGroupIdFor(type)
        setState {
            copy(
                groupMenuExpanded = false,
                selectedGroupIds = selectedGroupIds + (type to groupId)
            )
        }
        if (previousGroupId != groupId) reloadRankings(type)
    }

    /**
     * A missing list, or a failed one with no groups, triggers a load; a load already in flight
     * returns early and leaves enter() to that load's own flag. A failed list that still holds
     * groups counts as usable.
     */
    private fun ensureGroups(type: SeasonRankingType, enterRankingAfter: Boolean) {
        val groupState = state.value.groupLists[type]
        if (groupState == null) {
            loadGroups(type, enterRankingAfter)
            return
        }
        if (groupState.loading) return
        if (groupState.error != null && groupState.groups.isEmpty()) {
            loadGroups(type, enterRankingAfter)
            return
        }
        if (enterRankingAfter) controllerFor(type).enter()
    }

    private fun loadGroups(type: SeasonRankingType, enterRankingAfter: Boolean) {
        setState {
            // Earlier groups are kept while loading, so an open menu keeps its entries during a
            // retry.
            copy(groupLists = groupLists + (type to RankingGroupListUiState(groups = groupListFor(type).groups, loading = true)))
        }
        viewModelScope.launch {
            // Captured before the request suspends, so it is the id chosen when the load began.
            val previousGroupId = state.value.selectedGroupIdFor(type)
            when (val result = repository.loadRankingGroups(type)) {
                is AppResult.Success -> {
                    val groups = result.value.map { group ->
                        RankingGroupUi(id = group.id, name = group.name)
                    }
                    // 旧 groupId 已不存在时改用接口返回的第一个分组。
                    val selectedGroupId = previousGroupId
                        .takeIf { previous -> previous.isNotBlank() && groups.any { it.id == previous } }
                        ?: groups.firstOrNull()?.id.orEmpty()
                    setState {
                        copy(
                            groupLists = groupLists + (type to RankingGroupListUiState(groups = groups)),
                            selectedGroupIds = selectedGroupIds + (type to selectedGroupId)
                        )
                    }
                    when {
                        // reloadRankings already resets and enters, so the enter branch applies
                        // only when the id is unchanged and the caller asked for it.
                        selectedGroupId != previousGroupId -> reloadRankings(type)
                        enterRankingAfter -> controllerFor(type).enter()
                    }
                }
                is AppResult.Failure -> {
                    setState {
                        copy(
                            groupLists = groupLists + (
                                type to RankingGroupListUiState(
                                    groups = groupListFor(type).groups,
                                    error = result.error
                                )
                                )
                        )
                    }
                    // Rankings are still entered on failure, using whatever group id is stored for
                    // the type, which may be blank.
                    if (enterRankingAfter) controllerFor(type).enter()
                }
            }
        }
    }

    // 用户手动切换赛季时重置所有已缓存结果，再对当前赛事类型重新进入分页。
    private fun selectSeason(season: Int) {
        val currentState = state.value
        // A season already selected and applied, or one outside availableSeasons, is ignored, so no reset happens.
        if ((season == currentState.selectedSeason && season == appliedRankingSeason) ||
            season !in currentState.availableSeasons
        ) return
        // A season equal to selectedSeason but different from appliedRankingSeason (after a
        // highlight) passes the guard above and resets here.
        setState { copy(selectedSeason = season) }
        appliedRankingSeason = season
        // All three types are emptied, but only the visible type is entered now; the others load
        // when they are next entered.
        SeasonRankingType.entries.forEach { rankingType ->
            val controller = controllerFor(rankingType)
            controller.replaceState(controller.newState())
        }
        controllerFor(state.value.selectedRankingType).enter()
    }

    private fun highlightSeason(season: Int) {
        val currentState = state.value
        // Only moves the selection; cached pages stay until selectTab(Ranking89) or selectSeason
        // applies the season.
        if (season == currentState.selectedSeason || season !in currentState.availableSeasons) return
        setState { copy(selectedSeason = season) }
    }

    private fun reloadRankings(type: SeasonRankingType) {
        val controller = controllerFor(type)
        // Clearing first makes enter() request page one for the new key instead of keeping pages
        // fetched with the old group.
        controller.replaceState(controller.newState())
        controller.enter()
    }

    /**
     * loadPage uses the season and group carried by the key, not the current state, so each
     * fetched page matches the key it was requested with. mergeItems keeps the first entry for
     * each repeated id.
     */
    private fun createRankingController(type: SeasonRankingType) =
        PagedListController<SeasonRankingUiItem, SeasonRankingRequestKey>(
            scope = viewModelScope,
            stateProvider = { state.value.rankingsFor(type) },
            stateUpdater = { newState ->
                setState {
                    // Exhaustive over the enum, so each type writes only its own ranking field.
                    when (type) {
                        SeasonRankingType.ChineseEightBall -> copy(eightBallRankings = newState)
                        SeasonRankingType.ChineseNineBall -> copy(nineBallRankings = newState)
                        SeasonRankingType.Other -> copy(otherRankings = newState)
                    }
                }
            },
            loadPage = { key, pageNum, pageSize ->
                when (
                    val result = repository.loadSeasonRankingsPage(
                        type = key.type,
                        season = key.season,
                        pageNum = pageNum,
                        pageSize = pageSize,
                        groupId = key.groupId
                    )
                ) {
                    is AppResult.Success -> AppResult.Success(
                        PagedResult(
                            items = result.value.items.map { it.toUiItem(key.type) },
                            pageNum = result.value.pageNum,
                            pageSize = result.value.pageSize,
                            total = result.value.total,
                            hasMore = result.value.hasMore
                        )
                    )
                    is AppResult.Failure -> result
                }
            },
            requestKeyProvider = {
                SeasonRankingRequestKey(
                    type = type,
                    season = state.value.selectedSeason,
                    groupId = state.value.selectedGroupIdFor(type)
                )
            },
            mergeItems = { current, incoming ->
                // 接口若返回重复玩家，合并时按玩家 id 去重。
                (current + incoming).distinctBy { it.id }
            },
            onRefreshFailure = { _, silent ->
                if (!silent) {
                    // Silent refresh failures raise no toast; the message is chosen here by string
                    // resource.
                    sendEffect(DataUiEffect.ShowToast(R.string.data_season_ranking_refresh_failed))
                }
            },
            defaultPageSize = 20
        )

    /**
     * Exhaustive when, so a new SeasonRankingType will not compile until it has its own
     * controller.
     */
    private fun controllerFor(
        type: SeasonRankingType
    ): PagedListController<SeasonRankingUiItem, SeasonRankingRequestKey> {
        return when (type) {
            SeasonRankingType.ChineseEightBall -> eightBallController
            SeasonRankingType.ChineseNineBall -> nineBallController
            SeasonRankingType.Other -> otherController
        }
    }

    companion object {
        fun factory(repository: DataRepository): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    // currentYear is omitted, so the default currentCalendarYear() is evaluated
                    // each time the factory creates an instance.
                    DataViewModel(repository = repository)
                }
            }
    }
}
