/*
 * Implements the feedback repository on top of a remote feedback API. Each method builds a request
 * object, calls the service and checks the response code. A code of 200 maps the payload into
 * domain models wrapped in AppResult.Success. Any other code becomes an AppError.Biz failure
 * carrying the server's display message, or "Unknown Error" when that message is blank.
 * Cancellation is rethrown, and any other exception becomes an AppError.Network failure.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.network.api.FeedbackApiService
import com.brivirio.billiard.core.network.dto.EmptyReq
import com.brivirio.billiard.core.network.dto.FeedbackRecordListReq
import com.brivirio.billiard.core.network.dto.FeedbackReq
import com.brivirio.billiard.core.network.dto.QuestionDto
import com.brivirio.billiard.core.network.dto.QuestionListReq
import com.brivirio.billiard.core.network.dto.QuestionSearchReq
import java.util.concurrent.CancellationException

class RealFeedbackRepository(
    private val apiService: FeedbackApiService,
) : FeedbackRepository {

    override suspend fun loadQuestions(categoryId: String?): AppResult<List<QuestionInfo>> {
        return try {
            // A null categoryId is passed through unchanged in the request.
            val resp = apiService.fetchQuestions(QuestionListReq(categoryId = categoryId))
            if (resp.code == 200) {
                // A missing data payload yields an empty list, so a successful result never
                // carries a null list.
                AppResult.Success(resp.data?.map { it.toQuestionInfo() } ?: emptyList())
            } else {
                AppResult.Failure(AppError.Biz(resp.displayMessage.ifBlank { "Unknown Error" }))
            }
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation propagating instead of being reported as a
            // network failure by the catch below.
            throw e
        } catch (e: Exception) {
            // Only the load and search methods log the exception before returning the failure.
            AppLogger.e("FeedbackRepository", "loadQuestions failed", e)
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun searchQuestions(keyword: String): AppResult<List<QuestionInfo>> {
        return try {
            val trimmed = keyword.trim()
            // A keyword that is empty or only whitespace never reaches the search endpoint; it
            // delegates to loadQuestions with its default argument. Because this return sits
            // inside try, errors there are handled by loadQuestions itself.
            if (trimmed.isBlank()) return loadQuestions()

            // The keyword is sent trimmed, so " cue " is searched as "cue".
            val resp = apiService.searchQuestions(QuestionSearchReq(keyword = trimmed))
            if (resp.code == 200) {
                AppResult.Success(resp.data?.map { it.toQuestionInfo() } ?: emptyList())
            } else {
                AppResult.Failure(AppError.Biz(resp.displayMessage.ifBlank { "Unknown Error" }))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.e("FeedbackRepository", "searchQuestions failed", e)
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun loadHelpContact(): AppResult<HelpContactInfo> {
        return try {
            val resp = apiService.fetchHelpContact(EmptyReq())
            if (resp.code == 200) {
                // When data is missing, or any of its fields is null, that field becomes an empty
                // string rather than failing the call.
                AppResult.Success(
                    HelpContactInfo(
                        resp.data?.hotline ?: "",
                        resp.data?.serviceHours ?: "",
                        resp.data?.email ?: "",
                    )
                )
            } else {
                AppResult.Failure(AppError.Biz(resp.displayMessage.ifBlank { "Unknown Error" }))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.e("FeedbackRepository", "loadHelpContact failed", e)
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun submitFeedback(
        type: Int,
        content: String,
        images: List<String>,
        contact: String,
    ): AppResult<Unit> {
        return try {
            // The type is shifted by one and then clamped to 1..4, so 0 becomes 1, 3 becomes 4, 7
            // becomes 4 and -5 becomes 1.
            val resp = apiService.submitFeedback(
                FeedbackReq(
                    type = type.toBackendFeedbackType(),
                    content = content,
                    contact = contact,
                )
            )
            if (resp.code == 200) AppResult.Success(Unit) else AppResult.Failure(AppError.Biz(resp.displayMessage.ifBlank { "Unknown Error" }))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    /**
     * The override delegates to the interface's own implementation.
     */
    override suspend fun loadFeedbackRecords(): AppResult<List<FeedbackRecord>> = super.loadFeedbackRecords()

    override suspend fun loadFeedbackRecordsPage(pageNum: Int, pageSize: Int): AppResult<PagedResult<FeedbackRecord>> {
        return try {
            // Page number and size are clamped to at least 1, so pageNum 0 with pageSize -3
            // requests page 1 with size 1.
            val safePage = pageNum.coerceAtLeast(1)
            val safeSize = pageSize.coerceAtLeast(1)
            val resp = apiService.fetchFeedbackRecords(
                FeedbackRecordListReq(pageNum = safePage, pageSize = safeSize)
            )
            if (resp.code == 200) {
                val page = resp.data
                val mappedList = page?.list?.map {
                    // The boolean argument is true only when the record's status equals 2.
                    FeedbackRecord(
                        it.id,
                        it.type,
                        it.typeName,
                        it.content,
                        it.createTime,
                        it.status == 2,
                        it.replyContent,
                        it.replyTime,
                    )
                } ?: emptyList()
                // The page may be null here. It receives the clamped page number and size rather
                // than the raw arguments.
                AppResult.Success(page.toPagedResult(mappedList, safePage, safeSize))
            } else {
                AppResult.Failure(AppError.Biz(resp.displayMessage.ifBlank { "Unknown Error" }))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    // Backend feedback types are 1-based, clamped to 1..4.
    private fun Int.toBackendFeedbackType(): Int = (this + 1).coerceIn(1, 4)

    /**
     * Question fields are copied positionally into QuestionInfo in constructor order.
     */
    private fun QuestionDto.toQuestionInfo(): QuestionInfo =
        QuestionInfo(id, categoryId, categoryName, question, summary, content)
}
