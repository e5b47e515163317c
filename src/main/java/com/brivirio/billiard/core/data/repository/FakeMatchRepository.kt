/*
 * In-memory MatchRepository that serves a fixed list of eight match summaries instead of fetching
 * remote data. Every load call reads the private fakeMatches list, either whole, filtered by stage
 * id, reservation, live/replay or platform, or sliced into offset pages. toggleMatchReservation
 * swaps in a new list with one entry's reserved flag flipped, so later reservation pages and
 * detail lookups see that change. Date-cursor pages return data only for the Initial request, and
 * lookups by an unknown match id fail with the "biz_match_not_found" business error.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import java.util.Locale

/**
 * Holds no state beyond fakeMatches, so every instance starts from the same seed data and
 * reservation changes live only as long as the instance.
 */
class FakeMatchRepository : MatchRepository {
    /**
     * A var holding a read-only list; writers replace the whole list with an edited copy rather
     * than mutating it, so a list handed out by an earlier call keeps its old contents.
     */
    private var fakeMatches = listOf(
        MatchSummary(
            id = "m_1",
            series = "乔氏",
            title = t("乔氏 · 大师赛分站", "JOY Cup · Masters Stop"),
            date = "2026-05-16",
            time = "15:00",
            stage = t("1/4 决赛", "Quarterfinal"),
            leftPlayerId = "p_li_hewen",
            leftPlayer = "李赫文",
            leftShortName = "李",
            leftScore = 11,
            rightPlayerId = "p_zhang_lei",
            rightPlayer = "张磊",
            rightShortName = "张",
            rightScore = 6,
            statusText = t("13局7胜 已结束", "Race to 7 (Bo13) · Finished"),
            status = MatchStatus.Finished,
            channels = t("虎牙 · 咪咕视频", "Huya · Migu Video"),
            raceFormat = t("13局7胜", "Race to 7"),
            liveChannels = listOf(
                MatchLiveChannel(t("虎牙", "Huya")),
                MatchLiveChannel(t("咪咕视频", "Migu Video"))
            )
        ),
        MatchSummary(
            id = "m_2",
            series = "康溪盛世",
            title = t("康溪盛世 · 华彩公开赛", "Kangxi Prosperity · Huacai Open"),
            date = "2026-05-16",
            time = "18:00",
            stage = t("十六进八", "Round of 16 to 8"),
            leftPlayerId = "p_dai_yong",
            leftPlayer = "代勇",
            leftShortName = "代",
            leftScore = 9,
            rightPlayerId = "p_liu_haitao",
            rightPlayer = "刘海涛",
            rightShortName = "刘",
            rightScore = 11,
            reserved = false,
            statusText = t("11局7胜 已结束", "Race to 7 (Bo11) · Finished"),
            status = MatchStatus.Finished,
            channels = t("腾讯体育 · 抖音", "Tencent Sports · Douyin"),
            raceFormat = t("11局7胜", "Race to 7"),
            liveChannels = listOf(
                MatchLiveChannel(t("腾讯体育", "Tencent Sports")),
                MatchLiveChannel(t("抖音", "Douyin"))
            )
        ),
        MatchSummary(
            id = "m_3",
            series = "CBSA",
            title = t("九球中国公开赛", "China Open 9-Ball"),
            date = "2026-05-17",
            time = "21:30",
            stage = t("女子组半决赛", "Women's Semifinal"),
            leftPlayerId = "p_chen_siming",
            leftPlayer = "陈思明",
            leftShortName = "陈",
            leftScore = 6,
            rightPlayerId = "p_han_yu",
            rightPlayer = "韩雨",
            rightShortName = "韩",
            rightScore = 5,
            statusText = t("直播中", "Live"),
            status = MatchStatus.Live,
            channels = t("咪咕视频 · 腾讯体育", "Migu Video · Tencent Sports"),
            liveChannels = listOf(
                MatchLiveChannel(t("咪咕视频", "Migu Video")),
                MatchLiveChannel(t("腾讯体育", "Tencent Sports"))
            )
        ),
        MatchSummary(
            id = "m_4",
            series = "乔氏",
            title = t("乔氏 · 大师赛分站", "JOY Cup · Masters Stop"),
            date = "2026-05-17",
            time = "14:30",
            stage = t("国内组第二阶段", "Domestic Group · Phase 2"),
            leftPlayerId = "p_zheng_yubo",
            leftPlayer = "郑宇伯",
            leftShortName = "郑",
            leftScore = 11,
            rightPlayerId = "p_chu_bingjie",
            rightPlayer = "楚秉杰",
            rightShortName = "楚",
            rightScore = 8,
            statusText = t("13局7胜 已结束", "Race to 7 (Bo13) · Finished"),
            status = MatchStatus.Finished,
            channels = t("咪咕视频 · 腾讯体育", "Migu Video · Tencent Sports"),
            raceFormat = t("13局7胜", "Race to 7"),
            liveChannels = listOf(
                MatchLiveChannel(t("咪咕视频", "Migu Video")),
                MatchLiveChannel(t("腾讯体育", "Tencent Sports"))
            )
            ),
        MatchSummary(
            id = "m_5",
            series = "康溪盛世",
            title = t("康溪盛世 · 华彩公开赛", "Kangxi Prosperity · Huacai Open"),
            date = "2026-05-17",
            time = "16:00",
            stage = t("双败次轮", "Double Elimination · Round 2"),
            leftPlayerId = "p_chen_qiang",
            leftPlayer = "陈强",
            leftShortName = "陈",
            leftScore = 7,
            rightPlayerId = "p_wang_peng",
            rightPlayer = "王鹏",
            rightShortName = "王",
            rightScore = 7,
            statusText = t("比赛中断", "Interrupted"),
            status = MatchStatus.Upcoming,
            channels = t("虎牙 · 抖音", "Huya · Douyin"),
            reserved = true,
            liveChannels = listOf(
                MatchLiveChannel(t("虎牙", "Huya")),
                MatchLiveChannel(t("抖音", "Douyin"))
            )
        ),
        MatchSummary(
            id = "m_6",
            series = "独牙",
            title = t("独牙 · 城市邀请赛", "Duya · City Invitational"),
            date = "2026-05-17",
            time = "16:00",
            stage = t("双败次轮", "Double Elimination · Round 2"),
            leftPlayerId = "p_li_lei",
            leftPlayer = "李雷",
            leftShortName = "李",
            leftScore = 8,
            rightPlayerId = "p_han_mei",
            rightPlayer = "韩梅",
            rightShortName = "韩",
            rightScore = 6,
            statusText = t("11局6胜 已结束", "Race to 6 (Bo11) · Finished"),
            status = MatchStatus.Finished,
            channels = ""
        ),
        MatchSummary(
            id = "m_7",
            series = "腾勃",
            title = t("腾勃 · 公开资格赛", "Tengbo · Open Qualifier"),
            date = "2026-05-17",
            time = "16:00",
            stage = t("双败次轮", "Double Elimination · Round 2"),
            leftPlayerId = "p_wang_tao",
            leftPlayer = "王涛",
            leftShortName = "王",
            leftScore = 4,
            rightPlayerId = "p_liu_feng",
            rightPlayer = "刘峰",
            rightShortName = "刘",
            rightScore = 9,
            statusText = t("11局6胜 已结束", "Race to 6 (Bo11) · Finished"),
            status = MatchStatus.Finished,
            channels = ""
        ),
        MatchSummary(
            id = "m_8",
            series = "康溪盛世",
            title = t("康溪盛世 · 华彩公开赛", "Kangxi Prosperity · Huacai Open"),
            date = "2026-05-17",
            time = "16:00",
            stage = t("双败次轮", "Double Elimination · Round 2"),
            leftPlayerId = "p_guo_hao",
            leftPlayer = "郭浩",
            leftShortName = "郭",
            leftScore = 11,
            rightPlayerId = "p_zhou_yu",
            rightPlayer = "周宇",
            rightShortName = "周",
            rightScore = 10,
            statusText = t("13局7胜 已结束", "Race to 7 (Bo13) · Finished"),
            status = MatchStatus.Finished,
            channels = ""
        )
    )

    /**
     * Returns the current list, including any reservation toggles made on this instance, in seed
     * order.
     */
    override suspend fun loadMatches(): AppResult<List<MatchSummary>> = AppResult.Success(fakeMatches)

    /**
     * tournamentId is not read; only stageId selects which seeded ids belong to the stage.
     */
    override suspend fun loadTournamentMatches(tournamentId: String, stageId: String): AppResult<List<MatchSummary>> {
        // Unknown stage ids and "stage_final" both give an empty set, so the call still succeeds
        // with an empty list. For example, "stage_double_elimination" selects m_5 through m_8.
        val stageIds = when (stageId) {
            "stage_qualifier" -> setOf("m_1", "m_2")
            "stage_semifinal" -> setOf("m_3")
            "stage_group" -> setOf("m_4")
            "stage_double_elimination" -> setOf("m_5", "m_6", "m_7", "m_8")
            "stage_final" -> emptySet()
            else -> emptySet()
        }
        // Filtering fakeMatches rather than mapping the set keeps the seed order, whatever order
        // the ids have in the set.
        return AppResult.Success(fakeMatches.filter { it.id in stageIds })
    }

    /**
     * Only DateCursorRequest.Initial yields data, and that one page holds every match with both
     * cursor arguments null; any other request gets emptyDateCursorPage().
     */
    override suspend fun loadMatchesPage(request: DateCursorRequest): AppResult<DateCursorPage<MatchSummary>> =
        AppResult.Success(
            if (request == DateCursorRequest.Initial) {
                DateCursorPage(fakeMatches, null, null)
            } else {
                emptyDateCursorPage()
            }
        )

    /**
     * Same single-page rule as loadMatchesPage, but limited to matches whose reserved flag is
     * currently true, so it reflects toggleMatchReservation.
     */
    override suspend fun loadMatchReservationsPage(request: DateCursorRequest): AppResult<DateCursorPage<MatchSummary>> =
        AppResult.Success(
            if (request == DateCursorRequest.Initial) {
                DateCursorPage(fakeMatches.filter { it.reserved }, null, null)
            } else {
                emptyDateCursorPage()
            }
        )

    /**
     * The codes in the second column are the ones platformCodeMatchesSeries understands, so any of
     * them passed as sourcePlatform can match seeded series by name.
     */
    override suspend fun loadEventPlatforms(): AppResult<List<EventPlatform>> = AppResult.Success(
        listOf(
            EventPlatform("乔氏", "QIAOSHI"),
            EventPlatform("独牙", "DUYA"),
            EventPlatform("康溪盛世", "KANGXI"),
            EventPlatform("腾勃", "TENGBO"),
            EventPlatform("中台协", "ZHONGTAIXIE")
        )
    )

    /**
     * Reads the same three filter fields from each MatchV2Request variant; adding a variant means
     * adding a branch to all three when expressions.
     */
    override suspend fun loadMatchesPageV2(request: com.brivirio.billiard.core.data.repository.MatchV2Request): AppResult<BattleScheduleV2Page> {
        // Only an explicit true filters; null or false leaves matches unfiltered for live and for
        // replay alike.
        val wantLive = when (request) {
            is com.brivirio.billiard.core.data.repository.MatchV2Request.Initial -> request.hasLive
            is com.brivirio.billiard.core.data.repository.MatchV2Request.Earlier -> request.hasLive
            is com.brivirio.billiard.core.data.repository.MatchV2Request.Later -> request.hasLive
        }
        val wantReplay = when (request) {
            is com.brivirio.billiard.core.data.repository.MatchV2Request.Initial -> request.hasReplay
            is com.brivirio.billiard.core.data.repository.MatchV2Request.Earlier -> request.hasReplay
            is com.brivirio.billiard.core.data.repository.MatchV2Request.Later -> request.hasReplay
        }
        // The platform is trimmed and blank becomes null, so "  " turns the platform filter off
        // instead of matching every series by an empty substring.
        val series = when (request) {
            is com.brivirio.billiard.core.data.repository.MatchV2Request.Initial -> request.sourcePlatform
            is com.brivirio.billiard.core.data.repository.MatchV2Request.Earlier -> request.sourcePlatform
            is com.brivirio.billiard.core.data.repository.MatchV2Request.Later -> request.sourcePlatform
        }?.trim().orEmpty().ifBlank { null }

        // A match is kept only if it passes every requested filter. For example, sourcePlatform
        // "cbsa" keeps m_3 by case-insensitive substring, while "KANGXI" keeps m_2, m_5 and m_8
        // through the code mapping because their series contains 康溪.
        val filtered = fakeMatches.filter { m ->
            // hasLive filter: approximated by the match's live flag or Live status.
            if (wantLive == true && !(m.hasLive || m.status == MatchStatus.Live)) return@filter false
            // hasReplay filter: approximated by the replay flag or a Replay/Finished status.
            if (wantReplay == true && !(m.hasReplay || m.status == MatchStatus.Replay || m.status == MatchStatus.Finished)) return@filter false
            // sourcePlatform filter: substring on series name, or platform code mapping.
            if (series != null && !(m.series.contains(series, ignoreCase = true)
                    || platformCodeMatchesSeries(series, m.series))
            ) return@filter false
            true
        }

        // Groups by date string with blanks under "unknown", then sorts keys descending as plain
        // strings, which orders zero-padded dates such as "2026-05-17" before "2026-05-16". Name,
        // short name and start time of a group come from its first match, so a date mixing several
        // series shows only the first one's title. A match with no start time gets "date time",
        // e.g. "2026-05-17 21:30", and a group falls back to "date 12:00:00".
        val groups = filtered
            .groupBy { it.date.ifBlank { "unknown" } }
            .entries
            .sortedByDescending { it.key }
            .map { (date, ms) ->
                BattleScheduleGroup(
                    eventCanonicalId = "fake_$date",
                    eventName = ms.firstOrNull()?.title.orEmpty(),
                    startTime = ms.firstOrNull()?.startTime?.takeIf { it.isNotBlank() } ?: (date + " 12:00:00"),
                    battleCount = ms.size,
                    eventShortName = ms.firstOrNull()?.series.orEmpty(),
                    battles = ms.map { it.copy(startTime = it.startTime?.takeIf { s -> s.isNotBlank() } ?: (date + " " + it.time).trim()) },
                )
            }
        // All groups come back in one page with every cursor and extra field null.
        return AppResult.Success(BattleScheduleV2Page(groups, null, null, null, null))
    }

    /**
     * Maps a platform code to the Chinese series names it covers; the code is upper-cased with
     * Locale.US, so "duya" works, and any unknown code matches nothing.
     */
    private fun platformCodeMatchesSeries(code: String, series: String): Boolean {
        val s = series.trim()
        return when (code.uppercase(Locale.US)) {
            "QIAOSHI" -> s.contains("乔氏")
            "DUYA" -> s.contains("独牙")
            "KANGXI" -> s.contains("康溪")
            "TENGBO" -> s.contains("腾勃")
            "ZHONGTAIXIE" -> s.contains("中台协") || s.contains("CBSA", ignoreCase = true)
            else -> false
        }
    }

    /**
     * Page number and size are clamped to at least 1, so 0 or negative values read as the first
     * page with one item.
     */
    override suspend fun loadRecommendedReplayMatchesPage(pageNum: Int, pageSize: Int, sourcePlatform: String?): AppResult<PagedResult<MatchSummary>> {
        val page = pageNum.coerceAtLeast(1)
        val size = pageSize.coerceAtLeast(1)
        val platform = sourcePlatform?.trim()?.takeIf { it.isNotEmpty() }
        // A match counts as a replay if its replay flag is set or its status is Replay or
        // Finished, the same test loadMatchesPageV2 applies, and the platform test also mirrors
        // that method.
        val filtered = fakeMatches.filter { m ->
            (m.hasReplay || m.status == MatchStatus.Replay || m.status == MatchStatus.Finished) &&
                (platform == null ||
                    m.series.contains(platform, ignoreCase = true) ||
                    platformCodeMatchesSeries(platform, m.series))
        }
        val fakeFiltered = filtered
        // Both bounds are clamped to the list size, so a page past the end gives an empty subList
        // instead of throwing. With 6 matches, page 2 of size 4 takes indexes 4 to 6, two items,
        // and hasMore is false.
        val from = ((page - 1) * size).coerceAtMost(fakeFiltered.size)
        val to = (from + size).coerceAtMost(fakeFiltered.size)
        return AppResult.Success(
            PagedResult(
                items = fakeFiltered.subList(from, to),
                pageNum = page,
                pageSize = size,
                total = fakeFiltered.size.toLong(),
                hasMore = to < fakeFiltered.size
            )
        )
    }

    /**
     * Returns the new reserved state, or the not-found business error when no match has this id.
     */
    override suspend fun toggleMatchReservation(matchId: String): AppResult<Boolean> {
        val index = fakeMatches.indexOfFirst { it.id == matchId }
        if (index < 0) return AppResult.Failure(AppError.Biz("biz_match_not_found"))
        val reserved = !fakeMatches[index].reserved
        // Copies the list, replaces one entry with a flipped copy and reassigns the field;
        // toggling m_5 twice restores its original state.
        fakeMatches = fakeMatches.toMutableList().also {
            it[index] = it[index].copy(reserved = reserved)
        }
        return AppResult.Success(reserved)
    }

    /**
     * Fails with the same not-found error as toggleMatchReservation for unknown ids; otherwise
     * buildFakeMatchDetail builds the detail from the current summary.
     */
    override suspend fun loadMatchDetail(matchId: String): AppResult<MatchDetail> {
        val match = fakeMatches.firstOrNull { it.id == matchId }
            ?: return AppResult.Failure(AppError.Biz("biz_match_not_found"))
        return AppResult.Success(buildFakeMatchDetail(match))
    }

    override suspend fun loadMatchTimelinePage(
        matchId: String,
        pageNum: Int,
        pageSize: Int
    ): AppResult<PagedResult<MatchLiveEvent>> {
        val page = pageNum.coerceAtLeast(1)
        val size = pageSize.coerceAtLeast(1)
        // Reuses loadMatchDetail so an unknown id returns that same Failure unchanged, and known
        // ids page through the detail's liveEvents.
        val events = when (val result = loadMatchDetail(matchId)) {
            is AppResult.Success -> result.value.liveEvents
            is AppResult.Failure -> return result
        }
        // Same clamped offset paging as loadRecommendedReplayMatchesPage: with 5 events and size
        // 2, page 3 holds one event and hasMore is false.
        val from = ((page - 1) * size).coerceAtMost(events.size)
        val to = (from + size).coerceAtMost(events.size)
        return AppResult.Success(
            PagedResult(
                items = events.subList(from, to),
                pageNum = page,
                pageSize = size,
                total = events.size.toLong(),
                hasMore = to < events.size
            )
        )
    }
}
