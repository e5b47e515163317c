/*
 * Implements the data and match repository contracts by sending keyword searches and the
 * tournament listing to remote services when those services are present, and every other call to a
 * fallback repository. Each remote-capable method first checks its service, and a null service
 * hands the whole call, with its arguments untouched, to the fallback. Most searches go through
 * searchKeywordPage with a query type and a lambda that takes one page out of the unified search
 * response and converts it with a SearchMappers function, while the comprehensive search and the
 * tournament listing build their requests directly. Outcomes are wrapped in AppResult: a response
 * code of 200 gives Success, any other code gives a Biz error with the response's displayMessage,
 * and a thrown exception gives a Network error. The class holds no state beyond its three
 * constructor dependencies.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.network.api.ContestApiService
import com.brivirio.billiard.core.network.api.SearchApiService
import com.brivirio.billiard.core.network.dto.ContestListReq
import com.brivirio.billiard.core.network.dto.UnifiedSearchResultResp
import java.util.concurrent.CancellationException

/**
 * Repository backed by the contest and search APIs. Calls whose API service is
 * not available, and calls without a remote implementation, go to [fallbackRepository].
 */
class RealDataRepository(
    private val contestApiService: ContestApiService?,
    private val searchApiService: SearchApiService?,
    private val fallbackRepository: DataRepository,
) : DataRepository, MatchRepository {

    /**
     * Recommendations have no remote path here and are always delegated, even when both services
     * are available.
     */
    override suspend fun loadRecommendedNewsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> {
        return fallbackRepository.loadRecommendedNewsPage(pageNum, pageSize)
    }

    /**
     * Searches with the News type and keeps only newsPage from the unified response.
     */
    override suspend fun searchNews(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> {
        // The Elvis return hands the raw keyword and page values to the fallback, so the fallback
        // does its own handling of blank or out-of-range input.
        val searchApi =
            searchApiService ?: return fallbackRepository.searchNews(keyword, pageNum, pageSize)

        // The lambda uses the page number and size that searchKeywordPage passes back, not the raw
        // arguments, as the page metadata of the result.
        return searchKeywordPage(
            searchApi,
            keyword = keyword,
            pageNum = pageNum,
            pageSize = pageSize,
            type = SearchQueryType.News,
        ) { response, normalizedPageNum, normalizedPageSize ->
            toPagedResult(
                pageDto = response.newsPage,
                pageNum = normalizedPageNum,
                pageSize = normalizedPageSize,
                mapper = SearchMappers::toNewsSummary,
            )
        }
    }

    /**
     * Works like searchNews but uses the Video type and videoPage, and still maps with
     * toNewsSummary, so videos come back as NewsSummary items.
     */
    override suspend fun searchVideos(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> {
        val searchApi =
            searchApiService ?: return fallbackRepository.searchVideos(keyword, pageNum, pageSize)

        return searchKeywordPage(
            searchApi,
            keyword = keyword,
            pageNum = pageNum,
            pageSize = pageSize,
            type = SearchQueryType.Video,
        ) { response, normalizedPageNum, normalizedPageSize ->
            toPagedResult(
                pageDto = response.videoPage,
                pageNum = normalizedPageNum,
                pageSize = normalizedPageSize,
                mapper = SearchMappers::toNewsSummary,
            )
        }
    }

    /**
     * Sends one Comprehensive request and splits the single response into several paged sections
     * that all share the same page number and size.
     */
    override suspend fun searchComprehensive(
        keyword: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<ComprehensiveSearchResult> {
        val searchApi =
            searchApiService ?: return fallbackRepository.searchComprehensive(keyword, pageNum, pageSize)
        // The keyword is trimmed before the blank check, so a keyword made only of spaces counts
        // as empty and is never sent.
        val normalizedKeyword = keyword.trim()
        // Values below 1 are raised to 1, so pageNum 0 and pageSize -5 become 1 and 1, and those
        // values go into both the request and every section.
        val normalizedPageNum = pageNum.coerceAtLeast(1)
        val normalizedPageSize = pageSize.coerceAtLeast(1)
        // A blank keyword returns Success without a network call, and videos is left out here, so
        // it takes the default that ComprehensiveSearchResult declares.
        if (normalizedKeyword.isBlank()) {
            return AppResult.Success(
                ComprehensiveSearchResult(
                    players = emptyPagedResult(normalizedPageNum, normalizedPageSize),
                    tournaments = emptyPagedResult(normalizedPageNum, normalizedPageSize),
                    news = emptyPagedResult(normalizedPageNum, normalizedPageSize),
                    battleNotices = emptyPagedResult(normalizedPageNum, normalizedPageSize),
                ),
            )
        }
        // Normalization and the blank check happen before the try, so only the request and the
        // response conversion are covered by the catches below.
        return try {
            val response = searchApi.searchKeyword(
                keyword = normalizedKeyword,
                type = SearchQueryType.Comprehensive.value,
                pageNum = normalizedPageNum,
                pageSize = normalizedPageSize,
            )
            if (response.code == 200) {
                // A 200 response without a data body is not a failure, because a
                // default-constructed UnifiedSearchResultResp is passed to the page conversions.
                val data = response.data ?: UnifiedSearchResultResp()
                // The sections use the zh-prefixed mappers, not the ones the single-type searches
                // use, and tournaments go through toTournamentPagedResult, which takes no mapper.
                AppResult.Success(
                    ComprehensiveSearchResult(
                        players = toPagedResult(
                            data.playerPage,
                            normalizedPageNum,
                            normalizedPageSize,
                            SearchMappers::toZhPlayerSummary,
                        ),
                        tournaments = toTournamentPagedResult(data.eventPage, normalizedPageNum, normalizedPageSize),
                        news = toPagedResult(
                            data.newsPage,
                            normalizedPageNum,
                            normalizedPageSize,
                            SearchMappers::toZhNewsSummary,
                        ),
                        videos = toPagedResult(
                            data.videoPage,
                            normalizedPageNum,
                            normalizedPageSize,
                            SearchMappers::toZhVideoSummary,
                        ),
                        battleNotices = toPagedResult(
                            data.battlePage,
                            normalizedPageNum,
                            normalizedPageSize,
                            SearchMappers::toZhBattleNotice,
                        ),
                    ),
                )
            } else {
                // Any code other than 200, including other 2xx codes, becomes a business error
                // carrying the server's displayMessage.
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (exception: CancellationException) {
            // Rethrown ahead of the generic catch so that coroutine cancellation keeps propagating
            // and is not reported as a Network failure.
            throw exception
        } catch (_: Exception) {
            // Every other exception, whether from the request, parsing or mapping, becomes
            // AppError.Network, and its cause is discarded.
            AppResult.Failure(AppError.Network)
        }
    }

    /**
     * Adds a battleType filter to the Battle search and maps battlePage into MatchSummary items.
     */
    override suspend fun searchBattles(
        keyword: String,
        pageNum: Int,
        pageSize: Int,
        battleType: String,
    ): AppResult<PagedResult<MatchSummary>> {
        // The fallback receives battleType untrimmed and without the "ALL" default applied below.
        val searchApi =
            searchApiService
                ?: return fallbackRepository.searchBattles(keyword, pageNum, pageSize, battleType)

        // A blank or whitespace-only battleType is sent as "ALL", so " " becomes "ALL" and " PK "
        // becomes "PK".
        return searchKeywordPage(
            searchApi,
            keyword = keyword,
            pageNum = pageNum,
            pageSize = pageSize,
            type = SearchQueryType.Battle,
            battleType = battleType.trim().ifBlank { "ALL" },
        ) { response, normalizedPageNum, normalizedPageSize ->
            toPagedResult(
                pageDto = response.battlePage,
                pageNum = normalizedPageNum,
                pageSize = normalizedPageSize,
                mapper = SearchMappers::toMatchSummary,
            )
        }
    }

    /**
     * Uses the Player type and maps playerPage with toPlayerSummary, not the toZhPlayerSummary
     * mapper the comprehensive search uses.
     */
    override suspend fun searchPlayers(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<SearchPlayerSummary>> {
        val searchApi =
            searchApiService ?: return fallbackRepository.searchPlayers(keyword, pageNum, pageSize)

        return searchKeywordPage(
            searchApi,
            keyword = keyword,
            pageNum = pageNum,
            pageSize = pageSize,
            type = SearchQueryType.Player,
        ) { response, normalizedPageNum, normalizedPageSize ->
            toPagedResult(
                pageDto = response.playerPage,
                pageNum = normalizedPageNum,
                pageSize = normalizedPageSize,
                mapper = SearchMappers::toPlayerSummary,
            )
        }
    }

    /**
     * Uses the Event type, and eventPage goes through the same toTournamentPagedResult conversion
     * the tournament listing uses.
     */
    override suspend fun searchTournaments(
        keyword: String,
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<TournamentSummary>> {
        val searchApi =
            searchApiService ?: return fallbackRepository.searchTournaments(keyword, pageNum, pageSize)

        return searchKeywordPage(
            searchApi,
            keyword = keyword,
            pageNum = pageNum,
            pageSize = pageSize,
            type = SearchQueryType.Event,
        ) { response, normalizedPageNum, normalizedPageSize ->
            toTournamentPagedResult(
                pageDto = response.eventPage,
                pageNum = normalizedPageNum,
                pageSize = normalizedPageSize,
            )
        }
    }

    /**
     * This method and the comment, reply, like, favorite and delete methods after it have no
     * remote path and return the fallback's result, failures included, as is.
     */
    override suspend fun loadNewsDetail(newsId: String): AppResult<NewsDetail> {
        return fallbackRepository.loadNewsDetail(newsId)
    }

    override suspend fun loadNewsComments(newsId: String, page: Int): AppResult<List<NewsComment>> {
        return fallbackRepository.loadNewsComments(newsId, page)
    }

    /**
     * Every argument, sortType included, is forwarded unchanged, so any range rules are the
     * fallback's to enforce.
     */
    override suspend fun loadNewsCommentsPage(
        newsId: String,
        pageNum: Int,
        pageSize: Int,
        sortType: Int,
    ): AppResult<PagedResult<NewsComment>> {
        return fallbackRepository.loadNewsCommentsPage(newsId, pageNum, pageSize, sortType)
    }

    override suspend fun loadNewsReplies(
        commentId: String,
        page: Int,
        sortType: Int,
    ): AppResult<NewsRepliesResult> {
        return fallbackRepository.loadNewsReplies(commentId, page, sortType)
    }

    override suspend fun loadNewsRepliesPage(
        commentId: String,
        pageNum: Int,
        pageSize: Int,
        sortType: Int,
    ): AppResult<NewsRepliesPagedResult> {
        return fallbackRepository.loadNewsRepliesPage(commentId, pageNum, pageSize, sortType)
    }

    override suspend fun loadMyRepliedCommentsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<MyRepliedComment>> {
        return fallbackRepository.loadMyRepliedCommentsPage(pageNum, pageSize)
    }

    override suspend fun loadRepliesToMePage(pageNum: Int, pageSize: Int): AppResult<PagedResult<ReplyToMyComment>> {
        return fallbackRepository.loadRepliesToMePage(pageNum, pageSize)
    }

    override suspend fun postNewsComment(newsId: String, content: String): AppResult<String> {
        return fallbackRepository.postNewsComment(newsId, content)
    }

    /**
     * The nullable parentId and replyToUserId are passed through as given, and null is not
     * replaced here.
     */
    override suspend fun postNewsReply(
        newsId: String,
        commentId: String,
        content: String,
        parentId: String?,
        replyToUserId: String?,
    ): AppResult<Boolean> {
        return fallbackRepository.postNewsReply(newsId, commentId, content, parentId, replyToUserId)
    }

    override suspend fun toggleCommentLike(commentId: String): AppResult<Boolean> {
        return fallbackRepository.toggleCommentLike(commentId)
    }

    override suspend fun deleteComment(commentId: String): AppResult<Boolean> {
        return fallbackRepository.deleteComment(commentId)
    }

    override suspend fun toggleNewsFavorite(newsId: String): AppResult<Boolean> {
        return fallbackRepository.toggleNewsFavorite(newsId)
    }

    override suspend fun toggleContentLike(contentId: String): AppResult<Boolean> {
        return fallbackRepository.toggleContentLike(contentId)
    }

    /**
     * The only caller of contestApiService: the page values are clamped to at least 1, and
     * eventYear is sent without any check.
     */
    override suspend fun loadTournamentsPage(
        pageNum: Int,
        pageSize: Int,
        eventYear: Int,
    ): AppResult<PagedResult<TournamentSummary>> {
        // Without a contest service, the fallback receives the unclamped page values.
        val contestApi =
            contestApiService ?: return fallbackRepository.loadTournamentsPage(pageNum, pageSize, eventYear)
        val normalizedPageNum = pageNum.coerceAtLeast(1)
        val normalizedPageSize = pageSize.coerceAtLeast(1)
        return try {
            val response = contestApi.fetchContestList(
                ContestListReq(
                    pageNum = normalizedPageNum,
                    pageSize = normalizedPageSize,
                    eventYear = eventYear,
                ),
            )
            // On 200, response.data is converted with the clamped page values as the page metadata
            // of the result.
            if (response.code == 200) {
                AppResult.Success(
                    toTournamentPagedResult(
                        pageDto = response.data,
                        pageNum = normalizedPageNum,
                        pageSize = normalizedPageSize,
                    ),
                )
            } else {
                // As in the comprehensive search, any other code becomes a business error carrying
                // the server's displayMessage.
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (_: Exception) {
            // Every Exception, including one raised during the tournament page conversion, is
            // reported as AppError.Network.
            AppResult.Failure(AppError.Network)
        }
    }

}
