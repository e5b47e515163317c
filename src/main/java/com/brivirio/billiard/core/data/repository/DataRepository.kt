/*
 * Declares the data-access contract for the billiard app's profile, player, tournament, ranking,
 * news, comment, video and search data, with every suspending operation returning an AppResult.
 * Implementations must supply the members without bodies. The ones with bodies are defaults an
 * implementation may override: some return a fixed empty success, one returns a fixed failure, and
 * others forward to a sibling member and reshape its result. So overriding loadTournamentsPage,
 * loadNewsPage, searchNews, loadNewsCommentsPage or loadNewsRepliesPage also changes every default
 * that calls it.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult

interface DataRepository {
    /**
     * This is not a suspend function, so it can be read synchronously; the default reports no
     * cached profile.
     */
    fun getCachedUserProfile(): UserProfile? = null

    /**
     * The default still succeeds, echoing matchId with an Unknown game type and no players.
     * Callers must check the players list, not the result type, to see that no comparison exists.
     */
    suspend fun loadMatchPlayerStatComparison(matchId: String): AppResult<MatchPlayerStatComparison> {
        return AppResult.Success(
            MatchPlayerStatComparison(
                matchId = matchId,
                gameType = MatchPlayerStatGameType.Unknown,
                players = emptyList(),
            ),
        )
    }

    /**
     * A Success may wrap null, so a successful load does not guarantee a profile.
     */
    suspend fun loadUserProfile(): AppResult<UserProfile?>
    /**
     * Every field defaults to null, so a call can name only the fields it sets; what a null
     * argument means is left to the implementation.
     */
    suspend fun updateUserProfile(
        nickname: String? = null,
        mobile: String? = null,
        smsCode: String? = null,
        avatarUrl: String? = null,
        inviteCode: String? = null,
    ): AppResult<Boolean>

    /**
     * The default succeeds with null rather than an empty list, so callers must handle a null list
     * inside Success.
     */
    suspend fun loadEventTabs(tournamentId: String): AppResult<List<EventTab>?> =
        AppResult.Success(null)

    suspend fun loadEventTimeline(tournamentId: String): AppResult<EventTimeline> =
        AppResult.Success(EventTimeline())

    suspend fun loadEventRegulationDetail(tournamentId: String): AppResult<EventRegulationDetail> =
        AppResult.Success(EventRegulationDetail())

    suspend fun loadVideoFeedTabs(): AppResult<List<VideoFeedTab>> =
        AppResult.Success(emptyList())

    /**
     * The default page is an empty success whatever the cursor, token, exclusions or page size (10
     * unless given).
     */
    suspend fun loadVideoFeedCursorPage(
        tabType: Int,
        secondaryCategoryId: String? = null,
        feedToken: String? = null,
        nextCursor: Long? = null,
        excludeContentIds: List<String> = emptyList(),
        pageSize: Int = 10,
    ): AppResult<VideoFeedCursorPage> =
        AppResult.Success(VideoFeedCursorPage(items = emptyList()))

    /**
     * Like the feed above, the default ignores every argument and returns an empty page.
     */
    suspend fun loadVideoFavoriteAndHistoryPage(
        sourceType: String,
        contentId: String? = null,
        snapshotToken: String? = null,
        direction: String? = null,
        pageSize: Int = 10,
    ): AppResult<VideoFavoriteAndHistoryPage> =
        AppResult.Success(VideoFavoriteAndHistoryPage(items = emptyList()))

    suspend fun loadPlayerList(keyword: String? = null, gameType: String? = null): AppResult<List<PlayerListItem>>
    suspend fun loadPlayerProfile(playerId: String): AppResult<PlayerProfile?>
    suspend fun loadPlayerStats(playerId: String): AppResult<PlayerGameStats>
    suspend fun loadPlayerRankHistory(playerId: String, eventYear: Int): AppResult<List<PlayerHistoryRankGroup>>

    /**
     * playerName defaults to an empty string when the caller does not pass one.
     */
    suspend fun loadPlayerSchedulePage(
        playerId: String,
        year: Int,
        pageNum: Int,
        pageSize: Int,
        playerName: String = "",
    ): AppResult<PagedResult<PlayerScheduleMonth>>

    suspend fun loadRankingGroups(type: SeasonRankingType): AppResult<List<RankingGroup>>

    /**
     * Derived from the first page only: with pageNum 1 and pageSize 10, at most ten tournaments
     * come back even if more exist. A Failure is passed through as is.
     */
    suspend fun loadTournaments(): AppResult<List<TournamentSummary>> =
        when (val result = loadTournamentsPage(pageNum = 1, pageSize = 10)) {
            is AppResult.Success -> AppResult.Success(result.value.items)
            is AppResult.Failure -> result
        }

    /**
     * eventYear defaults to 0 when the caller does not pass a year.
     */
    suspend fun loadTournamentsPage(pageNum: Int, pageSize: Int, eventYear: Int = 0): AppResult<PagedResult<TournamentSummary>>

    suspend fun searchTournaments(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<TournamentSummary>>

    suspend fun loadTournamentStandings(tournamentId: String): AppResult<List<StandingEntry>>

    suspend fun loadTournamentStages(tournamentId: String): AppResult<List<TournamentStage>>

    suspend fun loadTournamentPlayerRankingsPage(
        tournamentId: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<TournamentPlayerRanking>>

    suspend fun loadTournamentHistoryPage(
        seriesId: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<TournamentHistoryEvent>>

    /**
     * The default is an empty page whose two cursor fields are null and whose flag is false,
     * passed positionally to ContentCursorPage.
     */
    suspend fun loadNewsCursorPage(
        contentType: Int?,
        categoryId: String?,
        cursorTime: String?,
        cursorId: String?,
        direction: String? = null,
    ): AppResult<ContentCursorPage> = AppResult.Success(
        ContentCursorPage(
            emptyList(),
            null,
            null,
            false,
        )
    )

    suspend fun loadNews(): AppResult<List<NewsSummary>>

    suspend fun loadNewsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>>

    suspend fun loadRecommendedNewsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>>

    /**
     * Unless overridden, viewed history shows the same pages as the general news list.
     */
    suspend fun loadViewedNewsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> =
        loadNewsPage(pageNum, pageSize)

    suspend fun loadContentCategories(contentType: Int? = null): AppResult<List<ContentCategory>> =
        AppResult.Success(emptyList())

    /**
     * The default fails with a business error, so deletion succeeds only in an implementation that
     * overrides it.
     */
    suspend fun deleteViewedNewsHistory(contentIds: List<String>): AppResult<Int> =
        AppResult.Failure(AppError.Biz("Not supported"))

    /**
     * Unless overridden, favourites also fall back to the general news pages.
     */
    suspend fun loadFavoriteNewsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> =
        loadNewsPage(pageNum, pageSize)

    suspend fun toggleNewsFavorite(newsId: String): AppResult<Boolean>

    suspend fun toggleCommentLike(commentId: String): AppResult<Boolean>

    suspend fun searchNews(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>>

    /**
     * Forwards to searchNews, so without an override these results match a plain news search.
     */
    suspend fun searchPlayerVideoNews(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> =
        searchNews(keyword, pageNum, pageSize)

    /**
     * Also forwards to searchNews with the same arguments.
     */
    suspend fun searchPlayerDynamics(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> =
        searchNews(keyword, pageNum, pageSize)

    /**
     * The empty default still normalises paging; for example pageNum 0 and pageSize -5 come back
     * as 1 and 1, with total 0 and hasMore false.
     */
    suspend fun searchVideos(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> =
        AppResult.Success(
            PagedResult(
                items = emptyList(),
                pageNum = pageNum.coerceAtLeast(1),
                pageSize = pageSize.coerceAtLeast(1),
                total = 0,
                hasMore = false,
            )
        )

    /**
     * battleType defaults to "ALL" but the default body ignores it, returning the same normalised
     * empty page as searchVideos.
     */
    suspend fun searchBattles(
        keyword: String,
        pageNum: Int,
        pageSize: Int,
        battleType: String = "ALL",
    ): AppResult<PagedResult<MatchSummary>> =
        AppResult.Success(
            PagedResult(
                items = emptyList(),
                pageNum = pageNum.coerceAtLeast(1),
                pageSize = pageSize.coerceAtLeast(1),
                total = 0,
                hasMore = false,
            )
        )

    suspend fun searchComprehensive(keyword: String, pageNum: Int, pageSize: Int): AppResult<ComprehensiveSearchResult>

    suspend fun loadNewsDetail(newsId: String): AppResult<NewsDetail?>

    /**
     * Forwards page as pageNum with a fixed pageSize of 10 and the default sortType, then keeps
     * only the items, dropping total and hasMore.
     */
    suspend fun loadNewsComments(newsId: String, page: Int): AppResult<List<NewsComment>> =
        when (val result = loadNewsCommentsPage(newsId, pageNum = page, pageSize = 10)) {
            is AppResult.Success -> AppResult.Success(result.value.items)
            is AppResult.Failure -> result
        }

    /**
     * sortType defaults to 1 here and in the replies members, and the convenience wrappers rely on
     * that default.
     */
    suspend fun loadNewsCommentsPage(
        newsId: String,
        pageNum: Int,
        pageSize: Int,
        sortType: Int = 1,
    ): AppResult<PagedResult<NewsComment>>

    /**
     * Requests a fixed page of 10 replies and repackages that page's items with the parent comment
     * from the same response; a Failure is returned unchanged.
     */
    suspend fun loadNewsReplies(
        commentId: String,
        page: Int,
        sortType: Int = 1,
    ): AppResult<NewsRepliesResult> =
        when (
            val result = loadNewsRepliesPage(
                commentId = commentId,
                pageNum = page,
                pageSize = 10,
                sortType = sortType,
            )
        ) {
            is AppResult.Success -> AppResult.Success(
                NewsRepliesResult(
                    result.value.page.items,
                    result.value.parentComment,
                )
            )
            is AppResult.Failure -> result
        }

    suspend fun loadNewsRepliesPage(
        commentId: String,
        pageNum: Int,
        pageSize: Int,
        sortType: Int = 1,
    ): AppResult<NewsRepliesPagedResult>

    /**
     * A successful post may carry a null string.
     */
    suspend fun postNewsComment(newsId: String, content: String): AppResult<String?>

    suspend fun postNewsReply(
        newsId: String,
        commentId: String,
        content: String,
        parentId: String? = null,
        replyToUserId: String? = null,
    ): AppResult<Boolean>

    suspend fun deleteComment(commentId: String): AppResult<Boolean>
    suspend fun loadLeaderboard(type: LeaderboardType, year: String): AppResult<List<LeaderboardEntry>>
    suspend fun loadMyRepliedCommentsPage(
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<MyRepliedComment>>

    suspend fun loadRepliesToMePage(
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<ReplyToMyComment>>

    /**
     * groupId defaults to an empty string when no group is given.
     */
    suspend fun loadSeasonRankingsPage(
        type: SeasonRankingType,
        season: Int,
        pageNum: Int,
        pageSize: Int,
        groupId: String = "",
    ): AppResult<PagedResult<SeasonRankingEntry>>

    suspend fun searchPlayers(
        keyword: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<SearchPlayerSummary>>

    suspend fun togglePlayerFollow(playerId: String): AppResult<Boolean>

    suspend fun toggleContentLike(contentId: String): AppResult<Boolean>

    /**
     * A Success may wrap null, so callers must handle a successful result with no match.
     */
    suspend fun loadPlayerCurrentMatch(playerId: String): AppResult<MatchSummary?>
}
