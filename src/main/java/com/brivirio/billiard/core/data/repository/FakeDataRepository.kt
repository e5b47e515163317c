/*
 * Answers every data and match request from fixed in-memory lists, so screens can run with no
 * network at all. Match calls go to a single FakeMatchRepository instance, while news,
 * tournaments, players, leaderboards and comments come from lists held in fields or built inside
 * each method. Paged methods clamp page number and size to at least 1 and slice with subList. They
 * report the full count as total and set hasMore when the slice ends before the list does. Most
 * write calls report success without changing anything, and the class keeps no mutable state of
 * its own.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult

/**
 * Implements both DataRepository and MatchRepository, so one instance can serve either role.
 * isGuest is read only by loadUserProfile: when true, that call fails with a not-logged-in error,
 * and with the default of false it returns a profile.
 */
class FakeDataRepository(
    private val isGuest: Boolean = false,
) : DataRepository, MatchRepository {
    /**
     * Created once per repository instance. All match passthroughs, the match parts of
     * searchComprehensive and searchBattles, and loadMatchPlayerStatComparison read from this one
     * object, so any state it keeps is shared by all of them.
     */
    private val matchRepo = FakeMatchRepository()
    /**
     * Three summaries in a fixed order. Only n_1 sets contentType to 1, so the video tab 2 pool,
     * the favourite and history source, and searchPlayerVideoNews can only ever yield n_1. n_2 and
     * n_3 share the same first title argument, so a keyword that matches one of them in that text
     * matches both.
     */
    private val fakeNews = listOf(
        NewsSummary(
            id = "n_1",
            title = t(
                "会先进个人 荣耀加冕!四位台球名将获评世运先进个人称号",
                "World rankings updated",
            ),
            coverUrl = "https://cdn.example.com/news/cover1.jpg",
            covers = listOf(
                NewsCover("https://cdn.example.com/news/cover1.jpg", 0, 0, 0),
            ),
            publishTime = "2026-09-30 10:00:00",
            readCount = 583,
            likeCount = 778,
            contentType = 1,
        ),
        NewsSummary(
            id = "n_2",
            title = t(
                "九球局间休息:如何调整出杆力度与节奏，两分钟内找回手感的方法",
                "Player interview highlights",
            ),
            coverUrl = "https://cdn.example.com/news/cover2_1.jpg",
            covers = listOf(
                NewsCover("https://cdn.example.com/news/cover2_1.jpg", 0, 0, 0),
                NewsCover("https://cdn.example.com/news/cover2_2.jpg", 0, 0, 1),
                NewsCover("https://cdn.example.com/news/cover2_3.jpg", 0, 0, 2),
            ),
            publishTime = "2026-09-30 11:00:00",
            readCount = 236,
            likeCount = 298,
        ),
        NewsSummary(
            id = "n_3",
            title = t(
                "九球局间休息:如何调整出杆力度与节奏，两分钟内找回手感的方法",
                "Match preview tips",
            ),
            coverUrl = "https://cdn.example.com/news/cover3_1.jpg",
            covers = listOf(
                NewsCover("https://cdn.example.com/news/cover3_1.jpg", 0, 0, 0),
                NewsCover("https://cdn.example.com/news/cover3_2.jpg", 0, 0, 1),
            ),
            publishTime = "2026-09-30 12:00:00",
            readCount = 236,
            likeCount = 298,
        ),
    )
    /**
     * Six tournaments with identical date, series and location; only status and id differ. t_1 is
     * finished, t_2 is in progress, and t_3 to t_6 are upcoming. Every title except t_2's is the
     * same, so a title keyword tends to return either five rows or just t_2.
     */
    private val fakeTournaments = listOf(
        TournamentSummary(
            id = "t_1",
            title = t(
                "2026“南匠由甲”中国华彩十六球青少年系列赛竞赛规程北京站",
                "2026 Chinese Huacai 16-Ball Youth Series Beijing",
            ),
            seriesName = t("利百文台尼-乔氏杯", "Libaiwen-JOY Cup"),
            date = "20260616",
            status = TournamentStatus.Finished,
            location = t("秦皇岛 · 奥体中心", "Qinhuangdao · Olympic Center"),
            imageUrl = "",
            sponsor = "",
        ),
        TournamentSummary(
            id = "t_2",
            title = t("2026超级分站赛-1/4决赛", "2026 Super Stop Quarterfinal"),
            seriesName = t("利百文台尼-乔氏杯", "Libaiwen-JOY Cup"),
            date = "20260616",
            status = TournamentStatus.InProgress,
            location = t("秦皇岛 · 奥体中心", "Qinhuangdao · Olympic Center"),
            imageUrl = "",
            sponsor = "",
        ),
        TournamentSummary(
            id = "t_3",
            title = t(
                "2026“南匠由甲”中国华彩十六球青少年系列赛竞赛规程北京站",
                "2026 Chinese Huacai 16-Ball Youth Series Beijing",
            ),
            seriesName = t("利百文台尼-乔氏杯", "Libaiwen-JOY Cup"),
            date = "20260616",
            status = TournamentStatus.Upcoming,
            location = t("秦皇岛 · 奥体中心", "Qinhuangdao · Olympic Center"),
            imageUrl = "",
            sponsor = "",
        ),
        TournamentSummary(
            id = "t_4",
            title = t(
                "2026“南匠由甲”中国华彩十六球青少年系列赛竞赛规程北京站",
                "2026 Chinese Huacai 16-Ball Youth Series Beijing",
            ),
            seriesName = t("利百文台尼-乔氏杯", "Libaiwen-JOY Cup"),
            date = "20260616",
            status = TournamentStatus.Upcoming,
            location = t("秦皇岛 · 奥体中心", "Qinhuangdao · Olympic Center"),
            imageUrl = "",
            sponsor = "",
        ),
        TournamentSummary(
            id = "t_5",
            title = t(
                "2026“南匠由甲”中国华彩十六球青少年系列赛竞赛规程北京站",
                "2026 Chinese Huacai 16-Ball Youth Series Beijing",
            ),
            seriesName = t("利百文台尼-乔氏杯", "Libaiwen-JOY Cup"),
            date = "20260616",
            status = TournamentStatus.Upcoming,
            location = t("秦皇岛 · 奥体中心", "Qinhuangdao · Olympic Center"),
            imageUrl = "",
            sponsor = "",
        ),
        TournamentSummary(
            id = "t_6",
            title = t(
                "2026“南匠由甲”中国华彩十六球青少年系列赛竞赛规程北京站",
                "2026 Chinese Huacai 16-Ball Youth Series Beijing",
            ),
            seriesName = t("利百文台尼-乔氏杯", "Libaiwen-JOY Cup"),
            date = "20260616",
            status = TournamentStatus.Upcoming,
            location = t("秦皇岛 · 奥体中心", "Qinhuangdao · Olympic Center"),
            imageUrl = "",
            sponsor = "",
        ),
    )

    /**
     * Search-only player list read by searchPlayers and searchComprehensive. Of these ids, only
     * p_zheng_yubo and p_chu_bingjie have their own branch in fakePlayerName.
     */
    private val fakeSearchPlayers = listOf(
        SearchPlayerSummary("p_zhou_long", t("周龙", "Zhou Long")),
        SearchPlayerSummary("p_zheng_yubo", t("郑宇伯", "Zheng Yubo")),
        SearchPlayerSummary("p_chu_bingjie", t("楚秉杰", "Chu Bingjie")),
    )

    /**
     * Holds three subtypes in one list: 13 Player rows, 3 Power rows and 3 Role rows. Readers pick
     * a subtype with filterIsInstance, so the order inside each subtype is simply the order
     * written here. The Player rows share the same numeric columns and differ only in rank, name,
     * id and the trailing string, which loadTournamentPlayerRankingsPage reads as prize.
     */
    private val fakeLeaderboard = listOf(
        // 世界排行
        LeaderboardEntry.Player(1, "雷小兵", "p_lei", "", 15789, 186, 142, 62, "23456"),
        LeaderboardEntry.Player(2, "赵博", "p_zhao_bo", "", 15789, 186, 142, 62, "12236"),
        LeaderboardEntry.Player(3, "李青青", "p_li_qingqing", "", 15789, 186, 142, 62, "11256"),
        LeaderboardEntry.Player(4, "罗家明", "p_luo", "", 15789, 186, 142, 62, "9742"),
        LeaderboardEntry.Player(5, "林大个", "p_lin_dage", "", 15789, 186, 142, 62, "7432"),
        LeaderboardEntry.Player(6, "林飞", "p_lin_fei", "", 15789, 186, 142, 62, "6322"),
        LeaderboardEntry.Player(7, "唐佳", "p_tang_jia", "", 15789, 186, 142, 62, "5211"),
        LeaderboardEntry.Player(8, "钟雪莹", "p_zhong", "", 15789, 186, 142, 62, "5200"),
        LeaderboardEntry.Player(9, "韩佳", "p_han", "", 15789, 186, 142, 62, "4621"),
        LeaderboardEntry.Player(10, "欧", "p_ou", "", 15789, 186, 142, 62, "4409"),
        LeaderboardEntry.Player(11, "钟先春", "p_zhong_xc", "", 15789, 186, 142, 62, "3807"),
        LeaderboardEntry.Player(12, "胡三", "p_hu", "", 15789, 186, 142, 62, "3789"),
        LeaderboardEntry.Player(13, "石优", "p_shi_you", "", 15789, 186, 142, 62, "56"),
        // 台力指数
        LeaderboardEntry.Power(rank = 1, playerName = "郑宇伯", playerId = "p_zheng", avatarUrl = "", honorRank = t("最强王者", "King"), powerValue = 7935),
        LeaderboardEntry.Power(rank = 2, playerName = "楚秉杰", playerId = "p_chu", avatarUrl = "", honorRank = t("荣耀王者", "Honor King"), powerValue = 7655),
        LeaderboardEntry.Power(rank = 3, playerName = "赵汝亮", playerId = "p_zhao", avatarUrl = "", honorRank = t("荣耀王者", "Honor King"), powerValue = 7375),
        // 对决阵容
        LeaderboardEntry.Role(rank = 1, playerName = "郑宇伯", playerId = "p_zheng", avatarUrl = "", role = t("射手", "Marksman"), subRole = t("收割", "Harvest"), totalScore = "1.2万"),
        LeaderboardEntry.Role(rank = 2, playerName = "楚秉杰", playerId = "p_chu", avatarUrl = "", role = t("刺客", "Assassin"), subRole = t("爆发", "Burst"), totalScore = "1.2万"),
        LeaderboardEntry.Role(rank = 3, playerName = "赵汝亮", playerId = "p_zhao", avatarUrl = "", role = t("战士", "Warrior"), subRole = t("团战", "Team"), totalScore = "1.2万"),
    )

    /**
     * This and the next five match calls forward their arguments to matchRepo unchanged. Their
     * results, failures included, are exactly what matchRepo returns.
     */
    override suspend fun loadMatches(): AppResult<List<MatchSummary>> = matchRepo.loadMatches()

    override suspend fun loadTournamentMatches(
        tournamentId: String,
        stageId: String,
    ): AppResult<List<MatchSummary>> = matchRepo.loadTournamentMatches(tournamentId, stageId)

    override suspend fun loadMatchesPage(request: DateCursorRequest): AppResult<DateCursorPage<MatchSummary>> =
        matchRepo.loadMatchesPage(request)

    override suspend fun loadMatchDetail(matchId: String): AppResult<MatchDetail> =
        matchRepo.loadMatchDetail(matchId)

    override suspend fun loadMatchTimelinePage(
        matchId: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<MatchLiveEvent>> = matchRepo.loadMatchTimelinePage(matchId, pageNum, pageSize)

    override suspend fun toggleMatchReservation(matchId: String): AppResult<Boolean> =
        matchRepo.toggleMatchReservation(matchId)

    /**
     * Returns all three summaries unpaged, in field order.
     */
    override suspend fun loadNews(): AppResult<List<NewsSummary>> = AppResult.Success(fakeNews)

    /**
     * Pages through fakeNews with toPagedResult. For example, pageNum 2 with pageSize 2 starts at
     * index 2 and yields [n_3], with total 3 and hasMore false.
     */
    override suspend fun loadNewsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> =
        fakeNews.toPagedResult(pageNum, pageSize)

    /**
     * Viewing history is the same list as the main feed, because nothing records which items were
     * viewed.
     */
    override suspend fun loadViewedNewsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> =
        fakeNews.toPagedResult(pageNum, pageSize)

    /**
     * Reports the number of ids passed as the deleted count, duplicates and blanks included, and
     * removes nothing. An empty list gives 0.
     */
    override suspend fun deleteViewedNewsHistory(contentIds: List<String>): AppResult<Int> =
        AppResult.Success(contentIds.size)

    /**
     * Favourites hold only the first summary, so any page after the first is empty whenever
     * pageSize is at least 1.
     */
    override suspend fun loadFavoriteNewsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> =
        fakeNews.take(1).toPagedResult(pageNum, pageSize)

    /**
     * Three tabs whose tabType values 0, 1 and 2 choose the pool branches in
     * loadVideoFeedCursorPage. Only the type 2 tab carries a secondary category id.
     */
    override suspend fun loadVideoFeedTabs(): AppResult<List<VideoFeedTab>> =
        AppResult.Success(
            listOf(
                VideoFeedTab(tabName = "收藏", tabType = 0),
                VideoFeedTab(tabName = "推荐", tabType = 1),
                VideoFeedTab(
                    tabName = "娱乐八卦",
                    tabType = 2,
                    secondaryCategoryId = "fake_cat_entertainment",
                ),
            ),
        )

    /**
     * Cursor paging over a per-tab pool: nextCursor is a plain offset into the pool after excluded
     * ids are removed, and the returned cursor is the end of the slice just served.
     */
    override suspend fun loadVideoFeedCursorPage(
        tabType: Int,
        secondaryCategoryId: String?,
        feedToken: String?,
        nextCursor: Long?,
        excludeContentIds: List<String>,
        pageSize: Int,
    ): AppResult<VideoFeedCursorPage> {
        // Keeps the page between 1 and 20 items: pageSize 0 becomes 1 and 50 becomes 20.
        val safeLimit = pageSize.coerceIn(1, 20)
        // Trims the excluded ids and drops blank ones, then makes a set so the membership check
        // below is a hash lookup.
        val skipIds = excludeContentIds.map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        // Tab 0 takes the first three items, and tab 2 keeps only contentType 1 items, falling
        // back to the whole list if none match. Every other tab type, including unknown ones, uses
        // the whole list.
        val pool = when (tabType) {
            0 -> fakeNews.take(3)
            2 -> fakeNews.filter { it.contentType == 1 }.ifEmpty { fakeNews }
            else -> fakeNews
        }
        // Exclusion runs before the offset is applied, so the cursor counts positions in the
        // reduced list. If the excluded ids change between calls, the same cursor can land on a
        // different item.
        val remaining = pool.filter { it.id !in skipIds }
        // A null cursor starts at 0, and a negative cursor is raised to 0.
        val offset = nextCursor?.toInt()?.coerceAtLeast(0) ?: 0
        // Worked example for tab 1 with no exclusions and pageSize 2. With a null cursor, offset
        // is 0 and end is 2, so the page is n_1 and n_2, hasMore is true and nextCursor is 2. With
        // cursor 2, end becomes min(4, 3) = 3, so the page is n_3, hasMore is false and nextCursor
        // is null.
        val end = (offset + safeLimit).coerceAtMost(remaining.size)
        // An offset at or past the end returns an empty page instead of calling subList, which
        // would throw when the start index is above the size.
        val pageItems = if (offset >= remaining.size) {
            emptyList()
        } else {
            remaining.subList(offset, end)
        }
        val hasMore = end < remaining.size
        // Tab 0 never returns a feed token. Other tabs echo the caller's token, or make one from
        // the tab type when none was sent, so the token stays the same across pages of one feed.
        val nextToken = when (tabType) {
            0 -> null
            else -> feedToken ?: "fake_feed_token_$tabType"
        }
        return AppResult.Success(
            VideoFeedCursorPage(
                items = pageItems,
                feedToken = nextToken,
                nextCursor = if (hasMore) end.toLong() else null,
                hasMore = hasMore,
            ),
        )
    }

    /**
     * Returns a window of items around an anchor id, before it, after it, or centred on it. The
     * flags report whether more items exist on either side of that window.
     */
    override suspend fun loadVideoFavoriteAndHistoryPage(
        sourceType: String,
        contentId: String?,
        snapshotToken: String?,
        direction: String?,
        pageSize: Int,
    ): AppResult<VideoFavoriteAndHistoryPage> {
        // A blank source type becomes "favorite". Any other value is trimmed and lowercased, so
        // "History" is treated as "history".
        val normalizedSource = sourceType.trim().lowercase().ifBlank { "favorite" }
        val safeLimit = pageSize.coerceIn(1, 20)
        // With the current news list this source holds only n_1, so each window here has at most
        // one item.
        val source = fakeNews.filter { it.contentType == 1 }.ifEmpty { fakeNews }
        val anchor = contentId?.trim().orEmpty()
        // A null, blank or unknown anchor falls back to index 0, the first source item.
        val anchorIndex = source.indexOfFirst { it.id == anchor }.takeIf { it >= 0 } ?: 0
        // Direction is matched exactly and is case-sensitive. Any value other than "previous" or
        // "next", null included, gives a centred window.
        val pageItems = when (direction) {
            "previous" -> {
                // Takes up to safeLimit items strictly before the anchor, leaving the anchor out.
                // For example, anchor index 5 with limit 3 gives start 2 and end 5, that is
                // indices 2 to 4. An anchor at index 0 gives an empty page.
                val end = anchorIndex.coerceAtLeast(0)
                val start = (end - safeLimit).coerceAtLeast(0)
                if (end <= 0) emptyList() else source.subList(start, end)
            }
            "next" -> {
                // Takes up to safeLimit items strictly after the anchor, leaving the anchor out.
                // For example, anchor index 1 in a list of four with limit 2 gives indices 2 and
                // 3. An anchor at the last index gives an empty page.
                val start = (anchorIndex + 1).coerceAtMost(source.size)
                val end = (start + safeLimit).coerceAtMost(source.size)
                if (start >= source.size) emptyList() else source.subList(start, end)
            }
            else -> {
                // Starts half the limit before the anchor, using integer division, and keeps the
                // anchor in the page. For example, limit 5 with anchor index 4 gives start 2 and
                // end 7, capped at the list size.
                val start = (anchorIndex - safeLimit / 2).coerceAtLeast(0)
                val end = (start + safeLimit).coerceAtMost(source.size)
                if (start >= source.size) emptyList() else source.subList(start, end)
            }
        }
        // The first and last ids of the page are looked up again in source to get their positions.
        // On an empty page these ids are null, nothing matches, and both positions come out as -1.
        // Only the history source gets a snapshot token: a blank incoming token is replaced with a
        // fixed one, and a favourite page always has none.
        val actualTopId = pageItems.firstOrNull()?.id
        val actualBottomId = pageItems.lastOrNull()?.id
        val actualTopIndex = source.indexOfFirst { it.id == actualTopId }
        val actualBottomIndex = source.indexOfFirst { it.id == actualBottomId }
        // currentIndex is the anchor's position inside the returned page, not inside source. It is
        // null whenever the anchor is not in the page, which is always the case for the previous
        // and next directions.
        val returnedAnchorIndex = pageItems.indexOfFirst { it.id == anchor }.takeIf { it >= 0 }
        // hasNext is true only when the last returned item is before the final source item.
        // hasPrevious is true only when the first returned item is past index 0. An empty page
        // reports neither.
        return AppResult.Success(
            VideoFavoriteAndHistoryPage(
                items = pageItems,
                sourceType = normalizedSource,
                snapshotToken = if (normalizedSource == "history") snapshotToken?.takeIf { it.isNotBlank() } ?: "fake_history_token" else null,
                currentContentId = anchor.takeIf { it.isNotEmpty() },
                currentIndex = returnedAnchorIndex,
                hasNext = actualBottomIndex in 0 until source.lastIndex,
                hasPrevious = actualTopIndex > 0,
            ),
        )
    }

    /**
     * Shared slicing for the fixed lists. The start is capped at size, so a page past the end
     * returns an empty list with hasMore false rather than throwing. For example, size 3 with page
     * 3 and pageSize 2 gives start min(4, 3) = 3 and an empty slice. It only ever returns Success,
     * which the casts in searchComprehensive depend on.
     */
    private fun <T> List<T>.toPagedResult(pageNum: Int, pageSize: Int): AppResult<PagedResult<T>> {
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        val start = ((safePageNum - 1) * safePageSize).coerceAtMost(size)
        val end = (start + safePageSize).coerceAtMost(size)
        return AppResult.Success(
            PagedResult(
                items = subList(start, end),
                pageNum = safePageNum,
                pageSize = safePageSize,
                total = size.toLong(),
                hasMore = end < size,
            ),
        )
    }

    /**
     * Recommended news is the same list, paged the same way as loadNewsPage.
     */
    override suspend fun loadRecommendedNewsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> =
        loadNewsPage(pageNum, pageSize)

    /**
     * A blank keyword gives an empty result with total 0, not the whole list. Otherwise the
     * keyword must appear in the title as a case-insensitive substring, and the matches are paged
     * with the same arithmetic as toPagedResult.
     */
    override suspend fun searchNews(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> {
        val items = keyword.trim()
            .takeIf { it.isNotBlank() }
            ?.let { key -> fakeNews.filter { it.title.contains(key, ignoreCase = true) } }
            .orEmpty()
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        val start = ((safePageNum - 1) * safePageSize).coerceAtMost(items.size)
        val end = (start + safePageSize).coerceAtMost(items.size)
        return AppResult.Success(
            PagedResult(
                items = items.subList(start, end),
                pageNum = safePageNum,
                pageSize = safePageSize,
                total = items.size.toLong(),
                hasMore = end < items.size,
            ),
        )
    }

    /**
     * Video search returns the same results as searchNews, with no filter on content type.
     */
    override suspend fun searchVideos(
        keyword: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<NewsSummary>> = searchNews(keyword, pageNum, pageSize)

    /**
     * Like searchNews, but an item must also have contentType 1, so with the current data only n_1
     * can match.
     */
    override suspend fun searchPlayerVideoNews(
        keyword: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<NewsSummary>> {
        val items = keyword.trim()
            .takeIf { it.isNotBlank() }
            ?.let { key ->
                fakeNews.filter {
                    it.contentType == 1 &&
                        it.title.contains(key, ignoreCase = true)
                }
            }
            .orEmpty()
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        val start = ((safePageNum - 1) * safePageSize).coerceAtMost(items.size)
        val end = (start + safePageSize).coerceAtMost(items.size)
        return AppResult.Success(
            PagedResult(
                items = items.subList(start, end),
                pageNum = safePageNum,
                pageSize = safePageSize,
                total = items.size.toLong(),
                hasMore = end < items.size,
            ),
        )
    }
    /**
     * Runs four independent keyword searches and pages each one with the same pageNum and
     * pageSize. Each section therefore has its own total and hasMore, and one section can be empty
     * while another still has more. The casts to Success hold because toPagedResult returns
     * nothing else.
     */
    override suspend fun searchComprehensive(
        keyword: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<ComprehensiveSearchResult> {
        val key = keyword.trim()
        val players = fakeSearchPlayers.filter { key.isNotBlank() && it.name.contains(key, ignoreCase = true) }
            .toPagedResult(pageNum, pageSize).let { (it as AppResult.Success).value }
        val series = fakeTournaments.filter { key.isNotBlank() && it.title.contains(key, ignoreCase = true) }
            .toPagedResult(pageNum, pageSize).let { (it as AppResult.Success).value }
        val news = fakeNews.filter { key.isNotBlank() && it.title.contains(key, ignoreCase = true) }
            .toPagedResult(pageNum, pageSize).let { (it as AppResult.Success).value }
        // If matchRepo fails, its result becomes an empty list, so only the battles section is
        // empty and the whole search still succeeds. A match counts as a hit if the keyword is in
        // its title or in either player's name.
        val matches = (matchRepo.loadMatches() as? AppResult.Success)?.value.orEmpty()
            .filter { key.isNotBlank() && (it.title.contains(key, ignoreCase = true) || it.leftPlayer.contains(key, ignoreCase = true) || it.rightPlayer.contains(key, ignoreCase = true)) }
            .toPagedResult(pageNum, pageSize).let { (it as AppResult.Success).value }
        return AppResult.Success(
            ComprehensiveSearchResult(
                players = players,
                tournaments = series,
                news = news,
                battles = matches,
            ),
        )
    }

    /**
     * Battle search uses the same keyword rules as the battles section above, then filters by
     * type.
     */
    override suspend fun searchBattles(
        keyword: String,
        pageNum: Int,
        pageSize: Int,
        battleType: String,
    ): AppResult<PagedResult<MatchSummary>> {
        val key = keyword.trim()
        // Trimming and uppercasing let "live" or " Live " act as LIVE. Any value other than LIVE
        // or REPLAY, blank included, keeps every keyword hit.
        val normalizedType = battleType.trim().uppercase()
        return (matchRepo.loadMatches() as? AppResult.Success)?.value.orEmpty()
            .filter { key.isNotBlank() && (it.title.contains(key, ignoreCase = true) || it.leftPlayer.contains(key, ignoreCase = true) || it.rightPlayer.contains(key, ignoreCase = true)) }
            .filter {
                // LIVE accepts a match whose status is Live or whose hasLive flag is set, so a
                // finished match that still has a live stream counts. REPLAY works the same way
                // with the Replay status and hasReplay.
                when (normalizedType) {
                    "LIVE" -> it.status == MatchStatus.Live || it.hasLive
                    "REPLAY" -> it.status == MatchStatus.Replay || it.hasReplay
                    else -> true
                }
            }.toPagedResult(pageNum, pageSize)
    }

    /**
     * Matches player names as case-insensitive substrings. A blank keyword returns an empty page.
     */
    override suspend fun searchPlayers(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<SearchPlayerSummary>> {
        val key = keyword.trim()
        return fakeSearchPlayers.filter { key.isNotBlank() && it.name.contains(key, ignoreCase = true) }
            .toPagedResult(pageNum, pageSize)
    }

    /**
     * Matches tournament titles. Because five titles are identical, one keyword usually returns
     * all five or none of them.
     */
    override suspend fun searchTournaments(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<TournamentSummary>> {
        val key = keyword.trim()
        return fakeTournaments.filter { key.isNotBlank() && it.title.contains(key, ignoreCase = true) }
            .toPagedResult(pageNum, pageSize)
    }

    /**
     * An id not in fakeNews fails with a business error code. Any known id gets the same body,
     * author and media, and only its id and title are taken from the summary. The markers
     * [media:1] and [media:2] in the HTML line up with the ids "1" and "2" in mediaList, image
     * first and video second.
     */
    override suspend fun loadNewsDetail(newsId: String): AppResult<NewsDetail?> {
        val news = fakeNews.firstOrNull { it.id == newsId }
            ?: return AppResult.Failure(AppError.Biz("biz_news_not_found"))
        return AppResult.Success(
            NewsDetail(
                id = news.id,
                title = news.title,
                contentHtml = "<p>当让局发生变化时，安全球的切点往往不是直觉上的最薄位置，而是下一杆可控性最好的衔接点。母球停在哪，比这一杆进不进球更能决定整局的胜率曲线。</p>\n<p>[media:1]</p>\n<p>稳定性来自对失误代价的评估：宁可少赚一分，也不要把母球送到对手舒服的长台。复盘时建议把「失误点位」标出来，对照盘路看节奏是否被拖垮。</p>\n<p>[media:2]</p>\n<p>从近三站样本看，母球线路控制和出杆节奏仍是中式八球高胜率选手的共同特征。无论领先还是追分，稳定的节奏管理都能显著降低连续失误概率。</p>",
                authorName = "雷小兵",
                publishTime = "3小时前",
                readCount = 37,
                isFavorited = true,
                mediaList = listOf(
                    RichTextMedia(
                        "1",
                        1,
                        "https://cdn.example.com/news/content1_1.jpg",
                        width = 800,
                        height = 450,
                    ),
                    RichTextMedia(
                        "2",
                        2,
                        "https://www.w3schools.com/html/mov_bbb.mp4",
                        coverUrl = "https://cdn.example.com/news/content1_2.jpg",
                    ),
                ),
            ),
        )
    }

    /**
     * Fixed page size of 10. On success only the items are kept and the paging fields are dropped;
     * a failure is passed on as it is.
     */
    override suspend fun loadNewsComments(newsId: String, page: Int): AppResult<List<NewsComment>> =
        when (val result = loadNewsCommentsPage(newsId, page, 10)) {
            is AppResult.Success -> AppResult.Success(result.value.items)
            is AppResult.Failure -> result
        }

    /**
     * Builds the same 23 comments on every call, whatever the news id. For example, pageNum 3 with
     * pageSize 10 returns comments 21 to 23 with hasMore false.
     */
    override suspend fun loadNewsCommentsPage(newsId: String, pageNum: Int, pageSize: Int, sortType: Int): AppResult<PagedResult<NewsComment>> {
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        // likeCount runs from 11 to 33 and rises with the index. replyCount cycles 0 to 3, every
        // third comment is liked, and the hour count in publishTime stops growing at 12.
        val items = (1..23).map { index ->
            NewsComment(
                id = "c_$index",
                userId = "u_$index",
                nickname = "User $index",
                avatarUrl = "",
                content = "This is a fake comment $index.",
                publishTime = "${index.coerceAtMost(12)} hour ago",
                likeCount = 10 + index,
                replyCount = index % 4,
                liked = index % 3 == 0
            )
        }
        // Sort type 2 reverses the list. Sort type 3 orders by likeCount from high to low, which
        // gives the same order as type 2 because likeCount grows with the index. Any other value
        // keeps the generated order.
        val sortedItems = when (sortType) {
            2 -> items.reversed()
            3 -> items.sortedByDescending { it.likeCount }
            else -> items
        }
        val start = ((safePageNum - 1) * safePageSize).coerceAtMost(sortedItems.size)
        val end = (start + safePageSize).coerceAtMost(sortedItems.size)
        return AppResult.Success(
            PagedResult(
                items = sortedItems.subList(start, end),
                pageNum = safePageNum,
                pageSize = safePageSize,
                total = sortedItems.size.toLong(),
                hasMore = end < sortedItems.size,
            ),
        )
    }

    /**
     * Returns an id made from the news id alone, so every post on the same news gets the same id,
     * and the content is not stored.
     */
    override suspend fun postNewsComment(newsId: String, content: String): AppResult<String?> =
        AppResult.Success("fake_comment_$newsId")

    /**
     * Fixed page size of 10. On success only the reply items and the parent comment are kept.
     */
    override suspend fun loadNewsReplies(commentId: String, page: Int, sortType: Int): AppResult<NewsRepliesResult> =
        when (val result = loadNewsRepliesPage(commentId, page, 10, sortType)) {
            is AppResult.Success -> AppResult.Success(NewsRepliesResult(result.value.page.items, result.value.parentComment))
            is AppResult.Failure -> result
        }

    /**
     * Builds 18 replies on every call. Their user numbers start at 21, and each one points back to
     * the requested comment through parentId.
     */
    override suspend fun loadNewsRepliesPage(commentId: String, pageNum: Int, pageSize: Int, sortType: Int): AppResult<NewsRepliesPagedResult> {
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        val items = (1..18).map { index ->
            NewsComment(
                id = "r_$index",
                userId = "u_${index + 20}",
                nickname = "User ${index + 20}",
                avatarUrl = "",
                content = "This is a fake reply $index.",
                publishTime = "${index * 5} mins ago",
                likeCount = 5 + index,
                replyCount = 0,
                liked = index % 2 == 0,
                parentId = commentId,
                replyToNickname = "User 1"
            )
        }
        // pageNum 2 with pageSize 10 returns replies 11 to 18 with hasMore false. pageNum 3
        // returns an empty list.
        val start = ((safePageNum - 1) * safePageSize).coerceAtMost(items.size)
        val end = (start + safePageSize).coerceAtMost(items.size)
        return AppResult.Success(
            NewsRepliesPagedResult(
                page = PagedResult(
                    items = items.subList(start, end),
                    pageNum = safePageNum,
                    pageSize = safePageSize,
                    total = items.size.toLong(),
                    hasMore = end < items.size,
                ),
                parentComment = NewsComment(
                    id = commentId,
                    userId = "u_1",
                    nickname = "User 1",
                    avatarUrl = "",
                    content = "This is a fake parent comment.",
                    publishTime = "1 hour ago",
                    likeCount = 10,
                    replyCount = 1,
                    liked = false
                )
            )
        )
    }

    /**
     * Two rows with the same commentId. The Comment-type row has an empty parentCommentId, while
     * the Reply-type row names r_1 as its parent and also carries reply-target fields.
     */
    override suspend fun loadMyRepliedCommentsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<MyRepliedComment>> {
        return listOf(
            MyRepliedComment(
                commentId = "c_1",
                contentId = "n_1",
                contentTitle = t("盘路风向：让局变化后的安全切点与稳定性", "Cue-ball control after handicap changes"),
                parentCommentId = "",
                type = MyCommentType.Comment,
                commentContent = t("同感，关键局的心理阈值往往比技术细节更难把控。", "I agree—the mental threshold in key racks is harder than technique."),
                createTime = "2026-07-10 10:30:00"
            ),
            MyRepliedComment(
                commentId = "c_1",
                contentId = "n_1",
                contentTitle = t("盘路风向：让局变化后的安全切点与稳定性", "Cue-ball control after handicap changes"),
                replyId = "c_1",
                type = MyCommentType.Reply,
                replyToNickname = t("刘宇轩", "Liu Yuxuan"),
                parentCommentContent = t("第三期关键局失误那段写得很准。", "The analysis of key-rack mistakes was spot on."),
                commentContent = t("数据很重要，复盘时也要看心理节奏。", "Data matters, and so does the mental rhythm in review."),
                createTime = "2026-07-10 09:30:00",
                parentCommentId = "r_1"
            )
        ).toPagedResult(pageNum, pageSize)
    }

    /**
     * A single reply aimed at comment c_1, so any page after the first is empty.
     */
    override suspend fun loadRepliesToMePage(pageNum: Int, pageSize: Int): AppResult<PagedResult<ReplyToMyComment>> {
        return listOf(
            ReplyToMyComment(
                replyId = "r_2",
                contentId = "n_1",
                contentTitle = t("盘路风向：让局变化后的安全切点与稳定性", "Cue-ball control after handicap changes"),
                myCommentId = "c_1",
                myCommentContent = t("同感，关键局的心理阈值往往比技术细节更难把控。", "I agree—the mental threshold in key racks is harder than technique."),
                replyNickname = t("张子涵", "Zhang Zihan"),
                commentContent = t("说得对，可以单独扩成一篇心理阈值专题。", "Exactly. This could be a full article on mental thresholds."),
                createTime = "2026-07-10 11:00:00"
            )
        ).toPagedResult(pageNum, pageSize)
    }

    /**
     * Posting a reply always reports success, and nothing is stored.
     */
    override suspend fun postNewsReply(
        newsId: String,
        commentId: String,
        content: String,
        parentId: String?,
        replyToUserId: String?,
    ): AppResult<Boolean> = AppResult.Success(true)

    /**
     * This and the three toggles below always return true and never flip any state. A caller that
     * reads the Boolean as the new state therefore always sees "on".
     */
    override suspend fun toggleCommentLike(commentId: String): AppResult<Boolean> = AppResult.Success(true)

    override suspend fun deleteComment(commentId: String): AppResult<Boolean> = AppResult.Success(true)

    override suspend fun toggleNewsFavorite(newsId: String): AppResult<Boolean> = AppResult.Success(true)

    override suspend fun toggleContentLike(contentId: String): AppResult<Boolean> = AppResult.Success(true)

    /**
     * The only method that reads isGuest: a guest gets a business failure instead of a null
     * profile. The mobile number is already masked in the returned value.
     */
    override suspend fun loadUserProfile(): AppResult<UserProfile?> {
        return if (isGuest) {
            AppResult.Failure(AppError.Biz("Not logged in"))
        } else {
            AppResult.Success(
                UserProfile(userId = "1", nickname = "球友8826", mobile = "139****8826", avatarUrl = "")
            )
        }
    }

    /**
     * Reports success for any mix of arguments, nulls included, and changes nothing.
     */
    override suspend fun updateUserProfile(
        nickname: String?,
        mobile: String?,
        smsCode: String?,
        avatarUrl: String?,
        inviteCode: String?,
    ): AppResult<Boolean> = AppResult.Success(true)

    /**
     * Pages over the six tournaments inline. For example, pageSize 4 gives t_1 to t_4 with hasMore
     * true on page 1, then t_5 and t_6 on page 2.
     */
    override suspend fun loadTournamentsPage(pageNum: Int, pageSize: Int, eventYear: Int): AppResult<PagedResult<TournamentSummary>> {
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        val start = ((safePageNum - 1) * safePageSize).coerceAtMost(fakeTournaments.size)
        val end = (start + safePageSize).coerceAtMost(fakeTournaments.size)
        return AppResult.Success(
            PagedResult(
                items = fakeTournaments.subList(start, end),
                pageNum = safePageNum,
                pageSize = safePageSize,
                total = fakeTournaments.size.toLong(),
                hasMore = end < fakeTournaments.size,
            ),
        )
    }

    /**
     * Every tournament gets the same five stages in the same order.
     */
    override suspend fun loadTournamentStages(tournamentId: String): AppResult<List<TournamentStage>> =
        AppResult.Success(
            listOf(
                TournamentStage("stage_qualifier", t("预选赛", "Qualifier")),
                TournamentStage("stage_group", t("小组赛", "Group")),
                TournamentStage("stage_double_elimination", t("双败淘汰赛", "Double Elim.")),
                TournamentStage("stage_semifinal", t("半决赛", "Semifinal")),
                TournamentStage("stage_final", t("决赛", "Final")),
            ),
        )

    /**
     * Two date groups. Each item repeats its group's date in its own timelineDate field, and only
     * the items in the second group carry a stageName.
     */
    override suspend fun loadEventTimeline(tournamentId: String): AppResult<EventTimeline> =
        AppResult.Success(
            EventTimeline(
                brandName = t("中式八球大师赛", "Chinese Eight Ball Masters"),
                eventName = t("2026赛季中式八球大师赛", "Chinese Eight Ball Masters 2026"),
                enName = "Chinese Eight Ball Masters 2026",
                seasonYear = 2026,
                groups = listOf(
                    EventTimelineGroup(
                        timelineDate = "2026-05-20",
                        items = listOf(
                            EventTimelineItem(
                                id = "timeline_1",
                                timelineDate = "2026-05-20",
                                timelineName = t("开幕式 / 签到抽签", "Opening / Check-in & Draw"),
                                startTime = "10:00",
                            ),
                            EventTimelineItem(
                                id = "timeline_2",
                                timelineDate = "2026-05-20",
                                timelineName = t("种子选手选拔赛", "Seeded Players Qualifier"),
                                startTime = "14:00",
                            ),
                        ),
                    ),
                    EventTimelineGroup(
                        timelineDate = "2026-05-21",
                        items = listOf(
                            EventTimelineItem(
                                id = "timeline_3",
                                timelineDate = "2026-05-21",
                                stageName = t("国内组第一阶段", "Domestic Stage 1"),
                                timelineName = t("上午场", "Morning Session"),
                                startTime = "10:00",
                            ),
                            EventTimelineItem(
                                id = "timeline_4",
                                timelineDate = "2026-05-21",
                                stageName = t("国内组第一阶段", "Domestic Stage 1"),
                                timelineName = t("下午场", "Afternoon Session"),
                                startTime = "15:00",
                            ),
                            EventTimelineItem(
                                id = "timeline_5",
                                timelineDate = "2026-05-21",
                                stageName = t("国内组第一阶段", "Domestic Stage 1"),
                                timelineName = t("晚场", "Evening Session"),
                                startTime = "19:30",
                            ),
                        ),
                    ),
                ),
            ),
        )

    /**
     * Every tournament gets the same six tabs in the same order, each with a stable code.
     */
    override suspend fun loadEventTabs(tournamentId: String): AppResult<List<EventTab>> =
        AppResult.Success(
            listOf(
                EventTab(code = "timeline", name = t("时间线", "Timeline")),
                EventTab(code = "match", name = t("比赛", "Matches")),
                EventTab(code = "schedule", name = t("赛程", "Schedule")),
                EventTab(code = "rank", name = t("球员榜", "Rankings")),
                EventTab(code = "regulation", name = t("竞赛规程", "Regulation")),
                EventTab(code = "history", name = t("历史", "History")),
            ),
        )

    /**
     * The regulation id is built from the tournament id, and eventCanonicalId echoes it.
     */
    override suspend fun loadEventRegulationDetail(tournamentId: String): AppResult<EventRegulationDetail> =
        AppResult.Success(
            EventRegulationDetail(
                id = "regulation_$tournamentId",
                eventCanonicalId = tournamentId,
                contentHtml = buildString {
                    // The HTML markers reg_image_1 and reg_video_1 match the ids in mediaList. The
                    // video entry has an empty url and supplies only a cover image and its size.
                    append("<p>")
                    append(t("一、竞赛办法", "1. Competition Format"))
                    append("</p>")
                    append("<p>")
                    append(t("本赛事采用中国台球协会最新中式台球竞赛规则。", " governed by the latest CBA rules."))
                    append("</p>")
                    append("<p>[media:reg_image_1]</p>")
                    append("<p>")
                    append(t("二、报名方式", "2. Registration"))
                    append("</p>")
                    append("<p>[media:reg_video_1]</p>")
                },
                mediaList = listOf(
                    RichTextMedia(
                        id = "reg_image_1",
                        type = 1,
                        url = "https://picsum.photos/seed/regulation/1080/720",
                        width = 1080,
                        height = 720,
                    ),
                    RichTextMedia(
                        id = "reg_video_1",
                        type = 2,
                        url = "",
                        coverUrl = "https://picsum.photos/seed/regulation-cover/1080/608",
                        width = 1080,
                        height = 608,
                    ),
                ),
            ),
        )

    /**
     * Picks one subtype out of the mixed list and keeps the stored rank values.
     */
    override suspend fun loadLeaderboard(type: LeaderboardType, year: String): AppResult<List<LeaderboardEntry>> {
        val source = when (type) {
            LeaderboardType.Player -> fakeLeaderboard.filterIsInstance<LeaderboardEntry.Player>()
            LeaderboardType.Power -> fakeLeaderboard.filterIsInstance<LeaderboardEntry.Power>()
            LeaderboardType.Role -> fakeLeaderboard.filterIsInstance<LeaderboardEntry.Role>()
        }
        // Exact string match on year: one value returns the rows as stored, and the other listed
        // value returns them reversed. In the reversed case the stored ranks are not renumbered,
        // so rank 13 comes first. Any other year gives an empty list.
        val filtered = when (year) {
            "2026" -> source
            "2025" -> source.reversed()
            else -> emptyList()
        }
        return AppResult.Success(filtered)
    }

    /**
     * Builds season rows from the 13 Player leaderboard rows. The season picks the order or a
     * subset, the game type decides which stat columns are filled, and the result is paged inline.
     */
    override suspend fun loadSeasonRankingsPage(
        type: SeasonRankingType,
        season: Int,
        pageNum: Int,
        pageSize: Int,
        groupId: String,
    ): AppResult<PagedResult<SeasonRankingEntry>> {
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        val source = fakeLeaderboard.filterIsInstance<LeaderboardEntry.Player>()
        // The first listed season keeps all 13 rows, the second reverses them, and the third drops
        // the first two, leaving 11. Any other season gives an empty page.
        val filteredSource = when (season) {
            2026 -> source
            2025 -> source.reversed()
            2024 -> source.drop(2)
            else -> emptyList()
        }
        // Rank is renumbered from the row's position after the season filter. For example, in the
        // season that drops two rows, the row stored as rank 3 is reported as rank 1.
        val items = filteredSource.mapIndexed { index, entry ->
            val idx = index.plus(1)
            // Win rate cycles every eight rows: index 0 gives 0.72, index 7 gives 0.86, and index
            // 8 is back to 0.72. Its highest value is 0.86, so the 0.96 cap does not change any
            // result.
            val winRate = (0.72 + ((index % 8) * 0.02)).coerceAtMost(0.96)
            // Nine-ball rows put break-and-run and run-out values into bigGold and
            // smallGold and zero the other pair. All other types do the reverse.
            SeasonRankingEntry(
                rank = idx,
                playerId = entry.playerId,
                playerName = entry.playerName,
                avatarUrl = entry.avatarUrl,
                winRate = winRate.toString(),
                score = entry.points,
                clearanceCount = if (type == SeasonRankingType.ChineseNineBall) 0 else entry.breakAndRun,
                tableClearCount = if (type == SeasonRankingType.ChineseNineBall) 0 else entry.runOut,
                bigGold = if (type == SeasonRankingType.ChineseNineBall) entry.breakAndRun else 0,
                smallGold = if (type == SeasonRankingType.ChineseNineBall) entry.runOut else 0,
            )
        }
        // Same slicing rules as toPagedResult, applied to the mapped rows.
        val start = ((safePageNum - 1) * safePageSize).coerceAtMost(items.size)
        val end = (start + safePageSize).coerceAtMost(items.size)
        return AppResult.Success(
            PagedResult(
                items = items.subList(start, end),
                pageNum = safePageNum,
                pageSize = safePageSize,
                total = items.size.toLong(),
                hasMore = end < items.size,
            ),
        )
    }

    /**
     * Eight-ball has four groups, nine-ball has two, and Other has a single open group. Each group
     * id carries its game type, so ids differ across types even for groups with the same label.
     */
    override suspend fun loadRankingGroups(
        type: SeasonRankingType,
    ): AppResult<List<RankingGroup>> {
        val groups = when (type) {
            SeasonRankingType.ChineseEightBall -> listOf(
                RankingGroup("group_eight_open", t("公开组", "Open")),
                RankingGroup("group_eight_women", t("女子组", "Women")),
                RankingGroup("group_eight_youth", t("青少年", "Youth")),
                RankingGroup("group_eight_college", t("大学生", "College")),
            )
            SeasonRankingType.ChineseNineBall -> listOf(
                RankingGroup("group_nine_open", t("公开组", "Open")),
                RankingGroup("group_nine_women", t("女子组", "Women")),
            )
            SeasonRankingType.Other -> listOf(
                RankingGroup("group_other_open", t("公开组", "Open")),
            )
        }
        return AppResult.Success(groups)
    }

    /**
     * Ten fixed standings with ranks 1 to 10 and scores falling by 720 per place. The same list is
     * returned for every tournament.
     */
    override suspend fun loadTournamentStandings(tournamentId: String): AppResult<List<StandingEntry>> =
        AppResult.Success(
            listOf(
                StandingEntry(1, "p_zhao", "赵汝亮", "", 11, 23600),
                StandingEntry(2, "p_yang", "杨绍杰", "", 11, 22880),
                StandingEntry(3, "p_tang", "唐春晓", "", 11, 22160),
                StandingEntry(4, "p_yu", "于海涛", "", 11, 21440),
                StandingEntry(5, "p_wang", "王云", "", 11, 20720),
                StandingEntry(6, "p_liu_j", "刘俊岩", "", 10, 20000),
                StandingEntry(7, "p_zhang", "张堃鹏", "", 10, 19280),
                StandingEntry(8, "p_wu", "吴振宇", "", 10, 18560),
                StandingEntry(9, "p_shi", "石汉青", "", 10, 17840),
                StandingEntry(10, "p_dai", "代勇", "", 10, 17120),
            ),
        )

    /**
     * Uses the 13 Player leaderboard rows with their stored ranks. The trailing string is parsed
     * as the prize, and a value that is not a whole number becomes null instead of failing.
     */
    override suspend fun loadTournamentPlayerRankingsPage(
        tournamentId: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<TournamentPlayerRanking>> =
        fakeLeaderboard.filterIsInstance<LeaderboardEntry.Player>()
            .map { entry ->
                TournamentPlayerRanking(
                    rank = entry.rank,
                    playerId = entry.playerId,
                    playerName = entry.playerName,
                    score = entry.points,
                    prizeAmount = entry.prize.toIntOrNull(),
                )
            }
            .toPagedResult(pageNum, pageSize)

    /**
     * Two history events, newest year first, each with its top three placements. The list is paged
     * with toPagedResult.
     */
    override suspend fun loadTournamentHistoryPage(
        seriesId: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<TournamentHistoryEvent>> {
        val items = listOf(
            TournamentHistoryEvent(
                id = "history_2025_final",
                year = 2025,
                eventName = t("乔氏杯中式台球国际大师赛", "JOY Cup International Masters"),
                eventLevel = "L1",
                city = t("秦皇岛", "Qinhuangdao"),
                seriesName = t("康溪·国际赛事体系系列", "Kangxi International Series"),
                placements = listOf(
                    TournamentHistoryPlacement(1, "p_zheng", "郑宇伯"),
                    TournamentHistoryPlacement(2, "p_chu", "楚秉杰"),
                    TournamentHistoryPlacement(3, "p_zhao", "赵汝亮"),
                ),
            ),
            TournamentHistoryEvent(
                id = "history_2024_super",
                year = 2024,
                eventName = t("乔氏杯中式台球超级分站赛", "JOY Cup Super Station"),
                eventLevel = "L2",
                city = t("成都", "Chengdu"),
                seriesName = t("康溪·国际赛事体系系列", "Kangxi International Series"),
                placements = listOf(
                    TournamentHistoryPlacement(1, "p_chu", "楚秉杰"),
                    TournamentHistoryPlacement(2, "p_zhao", "赵汝亮"),
                    TournamentHistoryPlacement(3, "p_zheng", "郑宇伯"),
                ),
            ),
        )
        return items.toPagedResult(pageNum, pageSize)
    }

    /**
     * Only playerId is echoed and the name is looked up from it. Every other field, including
     * honors and the recent-results sequence, is the same for every player.
     */
    override suspend fun loadPlayerProfile(playerId: String): AppResult<PlayerProfile> =
        AppResult.Success(
            PlayerProfile(
                playerId = playerId,
                name = fakePlayerName(playerId),
                avatarUrl = "",
                country = t("中国", "China"),
                flagUrl = "",
                enName = "",
                age = 37,
                birthday = "1988-09-14",
                yearsPlaying = t("18年", "18 Years"),
                region = t("中国", "China"),
                honors = listOf(
                    PlayerHonor("MATCH", "CHINESE_EIGHT_BALL", t("冠军", "Champion"), t("乔氏杯全国总决赛", "JOY Cup National Final"), "2026-01-16"),
                    PlayerHonor("MATCH", "CHINESE_EIGHT_BALL", t("冠军", "Champion"), t("中式八球大师赛", "Chinese 8-Ball Masters"), "2025-08-20"),
                ),
                playerStep = 10f,
                bestRank = PlayerBestRank(
                    rankNo = 1,
                    eventGroupName = "八球公开组",
                ),
                recentBattleResults = listOf(true, false, false, true, false),
            ),
        )

    /**
     * Maps known ids to names. Any other id, such as p_zhou_long or the leaderboard ids, falls
     * back to the same name that p_zheng_yubo gets.
     */
    private fun fakePlayerName(playerId: String): String =
        when (playerId) {
            "p_li_hewen" -> "李赫文"
            "p_zhang_lei" -> "张磊"
            "p_dai_yong" -> "代勇"
            "p_liu_haitao" -> "刘海涛"
            "p_chen_siming" -> "陈思明"
            "p_han_yu" -> "韩雨"
            "p_zheng_yubo" -> "郑宇伯"
            "p_chu_bingjie" -> "楚秉杰"
            "p_chen_qiang" -> "陈强"
            "p_wang_peng" -> "王鹏"
            "p_li_lei" -> "李雷"
            "p_han_mei" -> "韩梅"
            "p_wang_tao" -> "王涛"
            "p_liu_feng" -> "刘峰"
            "p_guo_hao" -> "郭浩"
            "p_zhou_yu" -> "周宇"
            else -> "郑宇伯"
        }

    /**
     * Following always reports true and never flips.
     */
    override suspend fun togglePlayerFollow(playerId: String): AppResult<Boolean> = AppResult.Success(true)

    /**
     * Always reports no current match, as a Success holding null rather than a failure.
     */
    override suspend fun loadPlayerCurrentMatch(playerId: String): AppResult<MatchSummary?> =
        AppResult.Success(null)

    /**
     * Always returns an empty page built from the clamped page number and size.
     */
    override suspend fun loadPlayerSchedulePage(
        playerId: String,
        year: Int,
        pageNum: Int,
        pageSize: Int,
        playerName: String,
    ): AppResult<PagedResult<PlayerScheduleMonth>> = AppResult.Success(
        emptyPagedResult(pageNum.coerceAtLeast(1), pageSize.coerceAtLeast(1)),
    )

    /**
     * Both stat sections are null for every player.
     */
    override suspend fun loadPlayerStats(playerId: String): AppResult<PlayerGameStats> =
        AppResult.Success(
            PlayerGameStats(
                eightBall = null,
                nineBall = null,
            ),
        )

    /**
     * Two fixed players. A null or blank keyword returns both of them.
     */
    override suspend fun loadPlayerList(keyword: String?, gameType: String?): AppResult<List<PlayerListItem>> {
        val players = listOf(
            PlayerListItem(
                playerId = "player_pk_1",
                name = "赵汝亮",
                enName = "ZHAO RULIANG",
                avatarUrl = "",
                nationality = "中国",
                flagUrl = "",
                bestRank = PlayerBestRank(rankNo = 317, eventGroupName = "公开组"),
            ),
            PlayerListItem(
                playerId = "player_pk_2",
                name = "李豫卓",
                enName = "LI YUZHUO",
                avatarUrl = "",
                nationality = "中国",
                flagUrl = "",
                bestRank = PlayerBestRank(rankNo = 12, eventGroupName = "公开组"),
            ),
        )
        val filtered = if (keyword.isNullOrBlank()) {
            players
        } else {
            // The keyword must appear in the local name exactly, case included, or in the English
            // name ignoring case, so "zhao" matches only through the English name.
            players.filter {
                it.name.contains(keyword) || it.enName.contains(keyword, ignoreCase = true)
            }
        }
        return AppResult.Success(filtered)
    }

    /**
     * A blank id gives an empty list. Any other id gets the same two game-type groups, whatever
     * the year.
     */
    override suspend fun loadPlayerRankHistory(playerId: String, eventYear: Int): AppResult<List<PlayerHistoryRankGroup>> =
        if (playerId.isBlank()) {
            AppResult.Success(emptyList())
        } else {
            AppResult.Success(
                listOf(
                    PlayerHistoryRankGroup(
                        gameType = "CHINESE_EIGHT_BALL",
                        gameTypeName = "中式八球",
                        rankItems = listOf(
                            PlayerHistoryRankItem(eventGroupId = "g_women", eventGroupName = "女子组", rankNo = 26),
                            PlayerHistoryRankItem(eventGroupId = "g_open", eventGroupName = "公开组", rankNo = 3),
                        ),
                    ),
                    PlayerHistoryRankGroup(
                        gameType = "CHINESE_NINE_BALL",
                        gameTypeName = "中式九球",
                        rankItems = listOf(
                            PlayerHistoryRankItem(eventGroupId = "g_open", eventGroupName = "公开组", rankNo = 26),
                        ),
                    ),
                ),
            )
        }

    /**
     * Any failure from matchRepo's detail lookup is returned unchanged. On success, the two
     * players come from the detail's left and right sides in that order, and gameType is always
     * eight-ball.
     */
    override suspend fun loadMatchPlayerStatComparison(matchId: String): AppResult<MatchPlayerStatComparison> =
        when (val result = matchRepo.loadMatchDetail(matchId)) {
            is AppResult.Failure -> result
            is AppResult.Success -> {
                // The left player's career data is built with argument 1 and the right player's
                // with argument 2, so the two sides get different inputs.
                val detail = result.value
                AppResult.Success(
                    MatchPlayerStatComparison(
                        matchId = matchId,
                        gameType = MatchPlayerStatGameType.ChineseEightBall,
                        players = listOf(
                            MatchPlayerStatComparisonPlayer(
                                playerId = detail.leftPlayer.playerId,
                                playerName = detail.leftPlayer.name,
                                englishName = detail.leftPlayer.shortName,
                                avatarUrl = detail.leftPlayer.avatarUrl,
                                eightBallCareer = fakeEightBallCareer(1),
                            ),
                            MatchPlayerStatComparisonPlayer(
                                playerId = detail.rightPlayer.playerId,
                                playerName = detail.rightPlayer.name,
                                englishName = detail.rightPlayer.shortName,
                                avatarUrl = detail.rightPlayer.avatarUrl,
                                eightBallCareer = fakeEightBallCareer(2),
                            ),
                        ),
                    ),
                )
            }
        }

}
