/*
 * Implements MineRepository entirely in memory with fixed sample data and no storage or network.
 * Settings live in MutableStateFlows, so each setter changes the value that the matching getter
 * returns and that the exposed Flow emits. The hide-ended-score switch and the set of revealed
 * match ids are linked: changing the switch empties the set. Push settings updates apply at once
 * and advance a sync revision, while cache, logout and refresh calls succeed without doing any
 * work.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.domain.model.AppFontSize
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class FakeMineRepository : MineRepository {
    /**
     * The Flow getters below return these same MutableStateFlows, so collectors receive every
     * later set call.
     */
    private val _fontSize = MutableStateFlow(AppFontSize.MEDIUM)
    private val _hideEndedMatchScore = MutableStateFlow(true)
    /**
     * Ids of ended matches whose score was revealed while hiding is on; emptied whenever the hide
     * setting is set.
     */
    private val _revealedEndedMatchScoreIds = MutableStateFlow<Set<String>>(emptySet())
    private val _pushSettings = MutableStateFlow(PushSettings())
    private val _pushSettingsSyncState = MutableStateFlow(PushSettingsSyncState())
    /**
     * Fixed list of three players; its order is the order loadFollowedPlayersPage pages through.
     */
    private val followedPlayers = listOf(
        FollowedPlayer(
            followId = "follow_zheng",
            playerId = "p_zheng",
            playerName = t("郑宇伯", "Zheng Yubo"),
            englishName = "Zheng Yubo",
            nationality = t("中国", "China"),
            followTime = "2026-06-20 18:30:00",
            nativePlace = t("吉林", "Jilin"),
            winRate = 76.5f
        ),
        FollowedPlayer(
            followId = "follow_chu",
            playerId = "p_chu",
            playerName = t("楚秉杰", "Chu Bingjie"),
            englishName = "Chu Bingjie",
            nationality = t("中国", "China"),
            followTime = "2026-06-18 12:10:00",
            nativePlace = t("山东", "Shandong"),
            winRate = 73.2f
        ),
        FollowedPlayer(
            followId = "follow_zhao",
            playerId = "p_zhao",
            playerName = t("赵汝亮", "Zhao Ruliang"),
            englishName = "Zhao Ruliang",
            nationality = t("中国", "China"),
            followTime = "2026-06-12 09:45:00",
            nativePlace = t("黑龙江", "Heilongjiang"),
            winRate = 71.8f
        )
    )

    override suspend fun loadMineEntries(): AppResult<List<MineEntry>> {
        return AppResult.Success(
            listOf(
                MineEntry(MineEntryType.Following),
                MineEntry(MineEntryType.Comments),
                MineEntry(MineEntryType.Booking),
                MineEntry(MineEntryType.History),
                MineEntry(MineEntryType.Invite),
                MineEntry(MineEntryType.Help),
                MineEntry(MineEntryType.Feedback),
                MineEntry(MineEntryType.Settings),
                MineEntry(MineEntryType.Agreement),
                MineEntry(MineEntryType.About)
            )
        )
    }

    override suspend fun loadAboutUs(): AppResult<AboutUsInfo?> {
        return AppResult.Success(
            AboutUsInfo(
                description = t(
                    "示例台球是专注于中式台球赛事资讯与数据服务的平台，覆盖中式八球、九球等主流赛事，为广大台球爱好者提供专业、及时、全面的赛事内容。",
                    "Sample Billiards provides professional, timely coverage and data services for Chinese pool, nine-ball, and other major cue sports."
                ),
                filingNumber = "粤ICP备0000000000号-1",
                cooperationEmail = "contact@app.example",
                copyrightEmail = "contact@app.example"
            )
        )
    }

    /**
     * Clamps pageNum and pageSize to at least 1, then slices the list. Example: page 2, size 2
     * gives start 2, end 3, one record and hasNext false; page 5, size 2 gives start 8, clamped to
     * 3, and an empty page.
     */
    override suspend fun loadFollowedPlayersPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<FollowedPlayer>> {
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        // Clamping start and end to the list size keeps subList in bounds for any page past the
        // end.
        val start = ((safePageNum - 1) * safePageSize).coerceAtMost(followedPlayers.size)
        val end = (start + safePageSize).coerceAtMost(followedPlayers.size)
        return AppResult.Success(
            PagedResult(
                items = followedPlayers.subList(start, end),
                pageNum = safePageNum,
                pageSize = safePageSize,
                total = followedPlayers.size.toLong(),
                hasMore = end < followedPlayers.size
            )
        )
    }

    override var fontSize: AppFontSize
        get() = _fontSize.value
        set(fontSize) {
            _fontSize.value = fontSize
        }

    override val fontSizeFlow: Flow<AppFontSize> = _fontSize

    /**
     * Reveals are cleared on every set, even when the new value equals the old one.
     */
    override var isHideEndedMatchScoreEnabled: Boolean
        get() = _hideEndedMatchScore.value
        set(enabled) {
            _hideEndedMatchScore.value = enabled
            clearRevealedEndedMatchScoreIds()
        }

    override val hideEndedMatchScoreFlow: Flow<Boolean> = _hideEndedMatchScore

    override val revealedEndedMatchScoreIdsFlow: Flow<Set<String>> = _revealedEndedMatchScoreIds

    /**
     * Ids are trimmed first; blank ids and ids already in the set return without emitting.
     */
    override fun markEndedMatchScoreRevealed(matchId: String) {
        val normalizedId = matchId.trim()
        if (normalizedId.isEmpty()) return
        val current = _revealedEndedMatchScoreIds.value
        if (current.contains(normalizedId)) return
        // Assigns a new set rather than changing the old one, so the StateFlow emits the changed
        // value.
        _revealedEndedMatchScoreIds.value = current + normalizedId
    }

    override fun clearRevealedEndedMatchScoreIds() {
        // Skips the assignment when there is nothing to clear.
        if (_revealedEndedMatchScoreIds.value.isEmpty()) return
        _revealedEndedMatchScoreIds.value = emptySet()
    }

    override val pushSettings: Flow<PushSettings> = _pushSettings

    override val pushSettingsSyncState: Flow<PushSettingsSyncState> = _pushSettingsSyncState

    /**
     * Nothing to fetch, so this returns the current in-memory settings.
     */
    override suspend fun refreshPushSettings(): AppResult<PushSettings> =
        AppResult.Success(_pushSettings.value)

    /**
     * Applies the settings immediately and reports them as Synced, raising the revision by one,
     * for example from 0 to 1.
     */
    override fun enqueuePushSettingsUpdate(settings: PushSettings): AppResult<Unit> {
        _pushSettings.value = settings
        _pushSettingsSyncState.value = PushSettingsSyncState(
            phase = PushSettingsSyncPhase.Synced,
            revision = _pushSettingsSyncState.value.revision + 1L
        )
        return AppResult.Success(Unit)
    }

    /**
     * Replaces the settings with defaults aligned to the system notification state but leaves the
     * sync state unchanged.
     */
    override suspend fun resetPushSettings(systemNotificationsEnabled: Boolean): AppResult<PushSettings> =
        PushSettings().alignWithSystemNotifications(systemNotificationsEnabled).also {
            _pushSettings.value = it
        }.let { AppResult.Success(it) }

    override suspend fun clearCache(): AppResult<Unit> {
        return AppResult.Success(Unit)
    }

    /**
     * Always reports a fixed size, matching clearCache, which deletes nothing.
     */
    override suspend fun getCacheSize(): String {
        return "0.00 MB"
    }

    override suspend fun logout(): AppResult<Unit> {
        return AppResult.Success(Unit)
    }
}
