/*
 * Connects the news, comment, favourite, history and video-feed endpoints of NewsApiService to
 * domain types wrapped in AppResult. Every DataRepository member not overridden here is forwarded
 * to the fallback repository. Each network method clamps or normalizes its inputs and may reject a
 * blank id or invalid text before any call. It then sends one request: code 200 becomes Success
 * with mapped data, any other code becomes AppError.Biz with displayMessage, and any thrown
 * Exception other than cancellation becomes AppError.Network. MatchRepository calls go to the
 * fallback only when it implements that interface; otherwise an empty page or a failure is
 * returned, and the class keeps no mutable state, so calls may come in any order.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.text.utf16Length
import com.brivirio.billiard.core.network.api.NewsApiService
import com.brivirio.billiard.core.network.dto.ContentCursorPageResp
import com.brivirio.billiard.core.network.dto.ContentItemDto
import com.brivirio.billiard.core.network.dto.ContentViewHistoryDeleteReq
import com.brivirio.billiard.core.network.dto.NewsCommentDeleteReq
import com.brivirio.billiard.core.network.dto.NewsCommentItemDto
import com.brivirio.billiard.core.network.dto.NewsCommentLikeReq
import com.brivirio.billiard.core.network.dto.NewsFavoriteReq
import com.brivirio.billiard.core.network.dto.PostNewsCommentReq
import com.brivirio.billiard.core.network.dto.VideoFavoriteAndHistoryListBo
import com.brivirio.billiard.core.network.dto.VideoFavoriteAndHistoryPageDto
import com.brivirio.billiard.core.network.dto.VideoFeedCursorPageDto
import com.brivirio.billiard.core.network.dto.VideoFeedListBo
import java.util.concurrent.CancellationException

/**
 * Implements DataRepository by Kotlin delegation to fallback, which defaults to a new
 * FakeDataRepository per instance, so members overridden below win and all others are answered by
 * the fallback; MatchRepository must be implemented explicitly because the delegation covers
 * DataRepository only.
 */
class RealNewsRepository(
    private val apiService: NewsApiService,
    private val fallback: DataRepository = FakeDataRepository(),
) : DataRepository by fallback, MatchRepository {
    // Match data is served by the fallback only when it also implements MatchRepository.
    override suspend fun loadMatches(): AppResult<List<MatchSummary>> {
        // The elvis branch runs only when the cast fails, since loadMatches returns a non-null
        // result; an empty list then answers for a fallback without match support.
        return (fallback as? MatchRepository)?.loadMatches() ?: AppResult.Success(emptyList())
    }

    override suspend fun loadNews(): AppResult<List<NewsSummary>> {
        // Requests the first page with 20 items and keeps only its items, dropping the paging
        // metadata; a Failure is passed through unchanged.
        return when (val result = loadNewsPage(pageNum = 1, pageSize = 20)) {
            is AppResult.Success -> AppResult.Success(result.value.items)
            is AppResult.Failure -> result
        }
    }

    override suspend fun loadNewsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> {
        // Clamping keeps the request valid: pageNum 0 or -3 becomes 1, while 5 stays 5; pageSize
        // follows the same rule.
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        return try {
            val response = apiService.fetchRecommendNewsList(
                pageNum = safePageNum,
                pageSize = safePageSize,
            )
            // Only code 200 counts as success; any other value, including other 2xx codes, is
            // reported as a business error carrying the server's displayMessage.
            if (response.code == 200) {
                AppResult.Success(
                    response.data.toPagedResult(
                        fallbackPageNum = safePageNum,
                        fallbackPageSize = safePageSize,
                        mapper = ContentItemDto::toDomain,
                    ),
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // Any other exception from the request or from mapping the body, such as an I/O or
            // parsing error, is collapsed into AppError.Network and its details are not kept.
            AppResult.Failure(AppError.Network)
        }
    }

    /**
     * Uses the same endpoint, clamping, status check and item mapping as loadNewsPage.
     */
    override suspend fun loadRecommendedNewsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> {
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        return try {
            val response = apiService.fetchRecommendNewsList(
                pageNum = safePageNum,
                pageSize = safePageSize,
            )
            if (response.code == 200) {
                AppResult.Success(
                    response.data.toPagedResult(
                        fallbackPageNum = safePageNum,
                        fallbackPageSize = safePageSize,
                        mapper = ContentItemDto::toDomain,
                    ),
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadTournamentMatches(
        tournamentId: String,
        stageId: String,
    ): AppResult<List<MatchSummary>> {
        // Both ids are forwarded unchanged; without a MatchRepository fallback the answer is an
        // empty successful list.
        return (fallback as? MatchRepository)?.loadTournamentMatches(tournamentId, stageId)
            ?: AppResult.Success(emptyList())
    }

    override suspend fun loadTournamentMatchesPage(
        tournamentId: String,
        stageId: String?,
        request: DateCursorRequest,
    ): AppResult<DateCursorPage<MatchSummary>> {
        // stageId may be null and is passed through as is; the missing-source case yields
        // emptyDateCursorPage rather than a failure.
        return (fallback as? MatchRepository)?.loadTournamentMatchesPage(tournamentId, stageId, request)
            ?: AppResult.Success(emptyDateCursorPage())
    }

    override suspend fun loadMatchesPage(request: DateCursorRequest): AppResult<DateCursorPage<MatchSummary>> {
        return (fallback as? MatchRepository)?.loadMatchesPage(request) ?: AppResult.Success(emptyDateCursorPage())
    }

    /**
     * Unlike the list methods, a missing match source is a Biz failure here, because a single
     * MatchDetail has no empty value to return.
     */
    override suspend fun loadMatchDetail(matchId: String): AppResult<MatchDetail> {
        return (fallback as? MatchRepository)?.loadMatchDetail(matchId)
            ?: AppResult.Failure(AppError.Biz("Not supported"))
    }

    override suspend fun loadMatchReservationsPage(request: DateCursorRequest): AppResult<DateCursorPage<MatchSummary>> {
        return (fallback as? MatchRepository)?.loadMatchReservationsPage(request)
            ?: AppResult.Success(emptyDateCursorPage())
    }

    /**
     * Without a match source this toggle reports AppError.Server, a different error kind from the
     * Biz failure of loadMatchDetail.
     */
    override suspend fun toggleMatchReservation(matchId: String): AppResult<Boolean> {
        return (fallback as? MatchRepository)?.toggleMatchReservation(matchId) ?: AppResult.Failure(AppError.Server)
    }

    /**
     * Reads the view history page with the same clamping, status check and mapping as the content
     * pages above.
     */
    override suspend fun loadViewedNewsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> {
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        return try {
            val response = apiService.fetchViewHistory(
                pageNum = safePageNum,
                pageSize = safePageSize,
            )
            if (response.code == 200) {
                AppResult.Success(
                    response.data.toPagedResult(
                        fallbackPageNum = safePageNum,
                        fallbackPageSize = safePageSize,
                        mapper = ContentItemDto::toDomain,
                    ),
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun deleteViewedNewsHistory(contentIds: List<String>): AppResult<Int> {
        // Ids are trimmed, blanks dropped and duplicates removed in first-seen order: [" a ", "a",
        // "", "b"] becomes ["a", "b"].
        val normalizedContentIds = contentIds
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        // A list that reduces to nothing is rejected locally, so no request is sent for an empty
        // or all-blank input.
        if (normalizedContentIds.isEmpty()) {
            return AppResult.Failure(AppError.Biz("Invalid content ids"))
        }
        return try {
            val response = apiService.deleteViewHistory(
                ContentViewHistoryDeleteReq(contentIds = normalizedContentIds),
            )
            if (response.code == 200) {
                // The deleted count comes from the response when present; if data is null the
                // number of ids sent is used, so the example above would report 2.
                AppResult.Success(response.data ?: normalizedContentIds.size)
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    /**
     * Loads a page of favourites, following the same clamping, status check and mapping as the
     * other content pages.
     */
    override suspend fun loadFavoriteNewsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> {
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        return try {
            val response = apiService.fetchFavoriteList(
                pageNum = safePageNum,
                pageSize = safePageSize,
            )
            if (response.code == 200) {
                AppResult.Success(
                    response.data.toPagedResult(
                        fallbackPageNum = safePageNum,
                        fallbackPageSize = safePageSize,
                        mapper = ContentItemDto::toDomain,
                    ),
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun searchPlayerDynamics(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> {
        // Trimming happens before the blank check, so "   " yields an empty page while " cue " is
        // sent as "cue".
        val normalizedKeyword = keyword.trim()
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        // A blank keyword short-circuits to a successful empty page built from the clamped values,
        // with no request made.
        if (normalizedKeyword.isBlank()) {
            return AppResult.Success(emptyPagedResult(pageNum = safePageNum, pageSize = safePageSize))
        }

        return try {
            // contentType and categoryId are both sent as null, so the search request carries
            // neither filter.
            val response = apiService.searchNews(
                keyword = normalizedKeyword,
                contentType = null,
                categoryId = null,
                pageNum = safePageNum,
                pageSize = safePageSize,
            )
            if (response.code == 200) {
                AppResult.Success(
                    response.data.toPagedResult(
                        fallbackPageNum = safePageNum,
                        fallbackPageSize = safePageSize,
                        mapper = ContentItemDto::toDomain,
                    ),
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun searchPlayerVideoNews(keyword: String, pageNum: Int, pageSize: Int): AppResult<PagedResult<NewsSummary>> {
        val normalizedKeyword = keyword.trim()
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        if (normalizedKeyword.isBlank()) {
            return AppResult.Success(emptyPagedResult(pageNum = safePageNum, pageSize = safePageSize))
        }

        return try {
            // Differs from searchPlayerDynamics only in sending contentType 1 instead of null;
            // keyword trimming and the blank short-circuit are the same.
            val response = apiService.searchNews(
                keyword = normalizedKeyword,
                contentType = 1,
                categoryId = null,
                pageNum = safePageNum,
                pageSize = safePageSize,
            )
            if (response.code == 200) {
                AppResult.Success(
                    response.data.toPagedResult(
                        fallbackPageNum = safePageNum,
                        fallbackPageSize = safePageSize,
                        mapper = ContentItemDto::toDomain,
                    ),
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadContentCategories(contentType: Int?): AppResult<List<ContentCategory>> {
        return try {
            // contentType is forwarded as received, null included, with no validation.
            val response = apiService.fetchContentCategories(contentType)
            if (response.code == 200) {
                // A 200 response with null data yields an empty list, and each entry keeps only
                // its category id and name.
                AppResult.Success(
                    response.data.orEmpty().map { dto ->
                        ContentCategory(dto.contentCategoryId, dto.categoryName)
                    },
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadNewsCursorPage(
        contentType: Int?,
        categoryId: String?,
        cursorTime: String?,
        cursorId: String?,
        direction: String?,
    ): AppResult<ContentCursorPage> {
        // None of the cursor arguments is trimmed or checked here; each is forwarded to
        // fetchNewsList as received.
        return try {
            val response = apiService.fetchNewsList(
                contentType = contentType,
                categoryId = categoryId,
                cursorTime = cursorTime,
                cursorId = cursorId,
                direction = direction,
            )
            if (response.code == 200) {
                // A 200 response without data is treated as an empty page built from
                // ContentCursorPageResp defaults.
                val page = response.data ?: ContentCursorPageResp()
                val items = page.records.map(ContentItemDto::toDomain)
                // Blank cursor values become null, and canLoadMore needs at least one item and a
                // non-blank nextTime; items with nextTime "" stop paging, as does an empty page
                // that still carries a cursor, and nextId plays no part in that check.
                AppResult.Success(
                    ContentCursorPage(
                        items = items,
                        nextCursorTime = page.nextTime.ifBlank { null },
                        nextCursorId = page.nextId.ifBlank { null },
                        canLoadMore = items.isNotEmpty() && page.nextTime.isNotBlank(),
                    ),
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadVideoFeedTabs(): AppResult<List<VideoFeedTab>> {
        return try {
            val response = apiService.fetchVideoFeedTabs()
            if (response.code == 200) {
                // A blank secondaryCategoryId on a tab is stored as null, so a blank id and a
                // missing id look the same to callers.
                AppResult.Success(
                    response.data.orEmpty().map { tab ->
                        VideoFeedTab(
                            tabName = tab.tabName,
                            tabType = tab.tabType,
                            secondaryCategoryId = tab.secondaryCategoryId?.takeIf { it.isNotBlank() },
                        )
                    },
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadVideoFeedCursorPage(
        tabType: Int,
        secondaryCategoryId: String?,
        feedToken: String?,
        nextCursor: Long?,
        excludeContentIds: List<String>,
        pageSize: Int,
    ): AppResult<VideoFeedCursorPage> {
        // Page size is held to 1..20: 0 becomes 1, 50 becomes 20 and 12 stays 12.
        val safePageSize = pageSize.coerceIn(1, 20)
        val normalizedCategoryId = secondaryCategoryId?.takeIf { it.isNotBlank() }
        // The feed token is kept only when it is non-blank and tabType is not 0; for tabType 0 any
        // token passed in is dropped.
        val normalizedFeedToken = feedToken?.takeIf { it.isNotBlank() && tabType != 0 }
        // Excluded ids go through the same trim, drop-blank and de-duplicate steps as
        // deleteViewedNewsHistory.
        val normalizedExcludeContentIds = excludeContentIds
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        return try {
            // The category id is sent only when tabType is 2 and the exclusion list only when
            // non-empty; otherwise those request fields are null.
            val response = apiService.fetchVideoFeedCursorPage(
                VideoFeedListBo(
                    tabType = tabType,
                    secondaryCategoryId = normalizedCategoryId.takeIf { tabType == 2 },
                    feedToken = normalizedFeedToken,
                    nextCursor = nextCursor,
                    excludeContentIds = normalizedExcludeContentIds.takeIf { it.isNotEmpty() },
                    pageSize = safePageSize,
                ),
            )
            if (response.code == 200) {
                // A missing body falls back to VideoFeedCursorPageDto defaults; hasMore is
                // reported only when the server sets it and also supplies nextCursor, so hasMore
                // true with a null cursor ends paging.
                val page = response.data ?: VideoFeedCursorPageDto()
                AppResult.Success(
                    VideoFeedCursorPage(
                        items = page.records.map(ContentItemDto::toDomain),
                        feedToken = page.feedToken?.takeIf { it.isNotBlank() },
                        nextCursor = page.nextCursor,
                        hasMore = page.hasMore && page.nextCursor != null,
                    ),
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadVideoFavoriteAndHistoryPage(
        sourceType: String,
        contentId: String?,
        snapshotToken: String?,
        direction: String?,
        pageSize: Int,
    ): AppResult<VideoFavoriteAndHistoryPage> {
        // sourceType is trimmed and lower-cased before the check, so " Favorite " is accepted as
        // "favorite", and any other value fails without a request.
        val normalizedSourceType = sourceType.trim().lowercase()
        if (normalizedSourceType != "favorite" && normalizedSourceType != "history") {
            return AppResult.Failure(AppError.Biz("Invalid sourceType"))
        }
        val safePageSize = pageSize.coerceIn(1, 20)
        val normalizedContentId = contentId?.trim()?.takeIf { it.isNotEmpty() }
        // The snapshot token is forwarded only for "history"; for "favorite" it is dropped even
        // when given.
        val normalizedSnapshotToken = snapshotToken?.trim()?.takeIf { it.isNotEmpty() && normalizedSourceType == "history" }
        // direction is trimmed but not lower-cased, so only the exact strings "next" and
        // "previous" survive; "Next" or "up" become null.
        val normalizedDirection = direction?.trim()?.takeIf { it == "next" || it == "previous" }
        return try {
            val response = apiService.fetchVideoFavoriteAndHistoryPage(
                VideoFavoriteAndHistoryListBo(
                    sourceType = normalizedSourceType,
                    contentId = normalizedContentId,
                    snapshotToken = normalizedSnapshotToken,
                    direction = normalizedDirection,
                    pageSize = safePageSize,
                ),
            )
            if (response.code == 200) {
                // If the response leaves sourceType blank, the normalized request value is
                // reported instead; blank snapshotToken and currentContentId become null.
                val page = response.data ?: VideoFavoriteAndHistoryPageDto()
                AppResult.Success(
                    VideoFavoriteAndHistoryPage(
                        items = page.records.map(ContentItemDto::toDomain),
                        sourceType = page.sourceType.ifBlank { normalizedSourceType },
                        snapshotToken = page.snapshotToken?.takeIf { it.isNotBlank() },
                        currentContentId = page.currentContentId?.takeIf { it.isNotBlank() },
                        currentIndex = page.currentIndex,
                        hasNext = page.hasNext,
                        hasPrevious = page.hasPrevious,
                    ),
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadNewsDetail(newsId: String): AppResult<NewsDetail> {
        // A blank id fails before any request is made.
        if (newsId.isBlank()) return AppResult.Failure(AppError.Biz("Invalid news id"))
        return try {
            val response = apiService.fetchNewsDetail(newsId)
            if (response.code == 200) {
                // Even with code 200 a null body is a Biz failure; this return leaves the whole
                // function, not just the try expression.
                val data = response.data ?: return AppResult.Failure(AppError.Biz("Empty Data"))
                // Null contentId, authorUserId and media ids become empty strings; all other
                // fields are copied as received.
                AppResult.Success(
                    NewsDetail(
                        id = data.contentId ?: "",
                        title = data.title,
                        contentHtml = data.contentHtml,
                        coverUrl = data.coverUrl,
                        categoryId = data.categoryId,
                        contentType = data.contentType,
                        authorName = data.authorNickname,
                        authorAvatar = data.authorAvatarUrl,
                        authorId = data.authorUserId ?: "",
                        publishTime = data.publishTime,
                        commentCount = data.commentCount,
                        readCount = data.readCount,
                        likeCount = data.likeCount,
                        favoriteCount = data.favoriteCount,
                        shareCount = data.shareCount,
                        isFavorited = data.favorited,
                        isLiked = data.liked,
                        videoUrl = data.videoUrl,
                        duration = data.duration,
                        width = data.width,
                        height = data.height,
                        mediaList = data.mediaList.map { media ->
                            RichTextMedia(
                                id = media.id ?: "",
                                type = media.type,
                                url = media.url,
                                coverUrl = media.coverUrl,
                                width = media.width,
                                height = media.height,
                            )
                        },
                    ),
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadNewsComments(newsId: String, pageNum: Int): AppResult<List<NewsComment>> {
        // Uses a fixed page size of 10, leaves sortType at its declared default and keeps only the
        // page's items.
        val result = loadNewsCommentsPage(
            newsId = newsId,
            pageNum = pageNum,
            pageSize = 10,
        )
        return when (result) {
            is AppResult.Success -> AppResult.Success(result.value.items)
            is AppResult.Failure -> result
        }
    }

    override suspend fun loadNewsCommentsPage(
        newsId: String,
        pageNum: Int,
        pageSize: Int,
        sortType: Int,
    ): AppResult<PagedResult<NewsComment>> {
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        // Page values are clamped first, but a blank newsId still fails before any request.
        if (newsId.isBlank()) return AppResult.Failure(AppError.Biz("Invalid news id"))
        return try {
            val response = apiService.fetchCommentList(
                contentId = newsId,
                sortType = sortType,
                pageNum = safePageNum,
                pageSize = safePageSize,
            )
            if (response.code == 200) {
                val pageData = response.data
                // toPagedResult is called on pageData?.pageResult, so a missing body or missing
                // page result reaches it as null along with the clamped fallback values.
                val page = pageData?.pageResult.toPagedResult(
                    fallbackPageNum = safePageNum,
                    fallbackPageSize = safePageSize,
                    mapper = NewsCommentItemDto::toNewsComment,
                )
                // When a body exists its commentCount replaces the page's value through copy;
                // without a body the page is returned as toPagedResult built it.
                AppResult.Success(
                    pageData?.let { dto ->
                        page.copy(commentCount = dto.commentCount)
                    } ?: page,
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun postNewsComment(newsId: String, content: String): AppResult<String> {
        if (newsId.isBlank()) return AppResult.Failure(AppError.Biz("Invalid news id"))
        // Content is validated after the id check, so a blank id is reported before empty or
        // too-long text; the content itself is sent untrimmed.
        validateCommentContent(content)?.let { error ->
            return AppResult.Failure(error)
        }
        return try {
            val response = apiService.pushComment(
                PostNewsCommentReq(
                    contentId = newsId,
                    content = content,
                ),
            )
            if (response.code == 200) {
                // The new comment id is returned trimmed; when the body or its commentReplyId is
                // missing the result is an empty string, still as Success.
                AppResult.Success(response.data?.commentReplyId?.trim().orEmpty())
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadNewsReplies(commentId: String, pageNum: Int, sortType: Int): AppResult<NewsRepliesResult> {
        // Fixed page size 10 with the caller's sortType; the paged result is reshaped into the
        // reply list plus the parent comment.
        val result = loadNewsRepliesPage(
            commentId = commentId,
            pageNum = pageNum,
            pageSize = 10,
            sortType = sortType,
        )
        return when (result) {
            is AppResult.Success -> AppResult.Success(
                NewsRepliesResult(
                    replies = result.value.page.items,
                    parentComment = result.value.parentComment,
                ),
            )
            is AppResult.Failure -> result
        }
    }

    override suspend fun loadNewsRepliesPage(
        commentId: String,
        pageNum: Int,
        pageSize: Int,
        sortType: Int,
    ): AppResult<NewsRepliesPagedResult> {
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        // A blank commentId fails before the request, after the page values have been clamped.
        if (commentId.isBlank()) return AppResult.Failure(AppError.Biz("Invalid comment id"))
        return try {
            val response = apiService.fetchReplyList(
                commentId = commentId,
                sortType = sortType,
                pageNum = safePageNum,
                pageSize = safePageSize,
            )
            if (response.code == 200) {
                val pageData = response.data
                // Each reply becomes a NewsComment with replyCount 0 and liked false when the
                // server omits it, and the reply's commentId is kept as parentId.
                val items = pageData?.list?.map { replyDto ->
                    NewsComment(
                        id = replyDto.replyId ?: "",
                        userId = replyDto.replyUserId ?: "",
                        nickname = replyDto.replyNickname,
                        avatarUrl = replyDto.replyAvatarUrl,
                        content = replyDto.content,
                        publishTime = replyDto.createTime,
                        likeCount = replyDto.likeCount,
                        replyCount = 0,
                        liked = replyDto.liked ?: false,
                        parentId = replyDto.commentId,
                        isDirectReply = replyDto.targetId != null && replyDto.targetId == replyDto.commentId, // 如果targetId等于commentId说明是回复了一级评论
                        replyToNickname = replyDto.targetUserNickname,
                        quotedContent = replyDto.targetContent,
                    )
                }.orEmpty()
                // parentDto is null whenever pageData is null, so the parent comment is built only
                // when the body carries a comment object.
                val parentDto = pageData?.comment
                // strictPagedResult receives the response's pageNum, pageSize, total and last
                // together with the clamped request values; all response values are null when the
                // body is missing.
                AppResult.Success(
                    NewsRepliesPagedResult(
                        page = strictPagedResult(
                            items = items,
                            fallbackPageNum = safePageNum,
                            fallbackPageSize = safePageSize,
                            responsePageNum = pageData?.pageNum,
                            responsePageSize = pageData?.pageSize,
                            total = pageData?.total,
                            last = pageData?.last,
                        ),
                        parentComment = if (pageData != null && parentDto != null) {
                            // The parent keeps the server's replyCount, and null ids and a null
                            // liked flag get the same empty-string and false defaults as replies.
                            NewsComment(
                                id = parentDto.newsCommentId ?: "",
                                userId = parentDto.userId ?: "",
                                nickname = parentDto.nickname,
                                avatarUrl = parentDto.avatarUrl,
                                content = parentDto.content,
                                publishTime = parentDto.publishTime,
                                likeCount = parentDto.likeCount,
                                replyCount = parentDto.replyCount,
                                liked = parentDto.liked ?: false,
                            )
                        } else null,
                    ),
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    /**
     * Conversion of the body, null or not, is left to toMyRepliedCommentsPage with the clamped
     * values as fallbacks; status and error handling match the other paged methods.
     */
    override suspend fun loadMyRepliedCommentsPage(
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<MyRepliedComment>> {
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        return try {
            val response = apiService.fetchMyRepliedComments(
                pageNum = safePageNum,
                pageSize = safePageSize,
            )
            if (response.code == 200) {
                AppResult.Success(
                    response.data.toMyRepliedCommentsPage(
                        fallbackPageNum = safePageNum,
                        fallbackPageSize = safePageSize,
                    ),
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    /**
     * Same shape as loadMyRepliedCommentsPage, with conversion done by toRepliesToMePage.
     */
    override suspend fun loadRepliesToMePage(
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<ReplyToMyComment>> {
        val safePageNum = pageNum.coerceAtLeast(1)
        val safePageSize = pageSize.coerceAtLeast(1)
        return try {
            val response = apiService.fetchCommentsRepliedToMe(
                pageNum = safePageNum,
                pageSize = safePageSize,
            )
            if (response.code == 200) {
                AppResult.Success(
                    response.data.toRepliesToMePage(
                        fallbackPageNum = safePageNum,
                        fallbackPageSize = safePageSize,
                    ),
                )
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun postNewsReply(
        newsId: String,
        commentId: String,
        content: String,
        parentId: String?,
        replyToUserId: String?,
    ): AppResult<Boolean> {
        // Checks run in order news id, comment id, then content, and the first failure found is
        // returned.
        if (newsId.isBlank()) return AppResult.Failure(AppError.Biz("Invalid news id"))
        if (commentId.isBlank()) return AppResult.Failure(AppError.Biz("Invalid comment id"))
        validateCommentContent(content)?.let { error ->
            return AppResult.Failure(error)
        }

        // A null or blank parentId is sent as the string "0", while a blank replyToUserId is sent
        // as null, so the two optional fields are normalized differently.
        val normalizedParentId = if (parentId.isNullOrBlank()) "0" else parentId
        val normalizedReplyToUserId = replyToUserId?.takeIf { it.isNotBlank() }

        return try {
            val response = apiService.pushComment(
                PostNewsCommentReq(
                    contentId = newsId,
                    content = content,
                    commentId = commentId,
                    parentId = normalizedParentId,
                    replyToUserId = normalizedReplyToUserId,
                ),
            )
            // Success carries only true; nothing from the response body is read.
            if (response.code == 200) {
                AppResult.Success(true)
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun toggleCommentLike(commentId: String): AppResult<Boolean> {
        if (commentId.isBlank()) return AppResult.Failure(AppError.Biz("Invalid comment id"))
        return try {
            val response = apiService.toggleCommentLike(NewsCommentLikeReq(newsCommentId = commentId))
            if (response.code == 200) {
                // The returned flag is the server's liked value; when the body or the flag is
                // absent, true is assumed.
                AppResult.Success(response.data?.liked ?: true)
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun deleteComment(commentId: String): AppResult<Boolean> {
        if (commentId.isBlank()) return AppResult.Failure(AppError.Biz("Invalid comment id"))
        return try {
            // The comment id is sent in the commentReplyId field, and success is reported as true
            // without reading the body.
            val response = apiService.deleteComment(NewsCommentDeleteReq(commentReplyId = commentId))
            if (response.code == 200) {
                AppResult.Success(true)
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun toggleNewsFavorite(newsId: String): AppResult<Boolean> {
        if (newsId.isBlank()) return AppResult.Failure(AppError.Biz("Invalid news id"))
        return try {
            val response = apiService.toggleFavorite(
                NewsFavoriteReq(
                    contentId = newsId,
                ),
            )
            if (response.code == 200) {
                // Returns the server's favorited value, or true when it is missing.
                AppResult.Success(response.data?.favorited ?: true)
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun toggleContentLike(contentId: String): AppResult<Boolean> {
        if (contentId.isBlank()) return AppResult.Failure(AppError.Biz("Invalid content id"))
        return try {
            // The like request reuses NewsFavoriteReq with the content id; a missing liked value
            // in the response is read as true.
            val response = apiService.toggleContentLike(
                NewsFavoriteReq(
                    contentId = contentId,
                ),
            )
            if (response.code == 200) {
                AppResult.Success(response.data?.liked ?: true)
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    /**
     * Returns null when content passes, otherwise a Biz error carrying one of two fixed keys; both
     * postNewsComment and postNewsReply call it before sending.
     */
    private fun validateCommentContent(content: String): AppError.Biz? {
        // The blank check comes first, so whitespace-only text of any length gets the empty key,
        // never the length key.
        if (content.isBlank()) {
            return AppError.Biz("biz_news_comment_empty")
        }
        // The limit applies to the value returned by utf16Length: exactly 300 passes and 301
        // fails.
        if (content.utf16Length() > 300) {
            return AppError.Biz("biz_news_comment_too_long")
        }
        return null
    }
}
