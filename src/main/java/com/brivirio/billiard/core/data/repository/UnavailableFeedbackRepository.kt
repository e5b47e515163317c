/*
 * Implements FeedbackRepository so that every operation overridden here, except
 * loadFeedbackRecords, fails with AppError.Unknown. loadFeedbackRecords instead defers to the
 * interface's default body.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult

internal object UnavailableFeedbackRepository : FeedbackRepository {
    /**
     * Calls the interface's default body instead of unavailable(), so what this returns is decided
     * by FeedbackRepository.
     */
    override suspend fun loadFeedbackRecords(): AppResult<List<FeedbackRecord>> =
        super.loadFeedbackRecords()

    /**
     * This is generic, so one helper serves every return type. It only builds the failure value.
     */
    private fun <T> unavailable(): AppResult<T> = AppResult.Failure(AppError.Unknown)

    override suspend fun loadQuestions(categoryId: String?): AppResult<List<QuestionInfo>> =
        unavailable()

    override suspend fun searchQuestions(keyword: String): AppResult<List<QuestionInfo>> =
        unavailable()

    override suspend fun loadHelpContact(): AppResult<HelpContactInfo> = unavailable()

    override suspend fun submitFeedback(
        type: Int,
        content: String,
        images: List<String>,
        contact: String,
    ): AppResult<Unit> = unavailable()

    override suspend fun loadFeedbackRecordsPage(
        pageNum: Int,
        pageSize: Int,
    ): AppResult<PagedResult<FeedbackRecord>> = unavailable()
}
