/*
 * Forwards each FeedbackRepository call to a delegate that replace can swap at runtime, so callers
 * keep one wrapper while the backing implementation changes.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppResult

/**
 * 可替换 FeedbackRepository 包装。
 *
 * 可通过 replace 替换底层实现，所有调用转发给当前实现。
 */
class ReplaceableFeedbackRepository(
    initialRepository: FeedbackRepository
) : FeedbackRepository {

    /**
     * Volatile so a swap made by replace is seen by calls on other threads; a call already running
     * keeps the delegate it read when it started.
     */
    @Volatile
    private var delegate: FeedbackRepository = initialRepository

    /**
     * Affects only later calls; if two threads replace at once, the last write wins.
     */
    fun replace(repository: FeedbackRepository) {
        delegate = repository
    }

    override suspend fun loadQuestions(categoryId: String?): AppResult<List<QuestionInfo>> =
        delegate.loadQuestions(categoryId)

    override suspend fun searchQuestions(keyword: String): AppResult<List<QuestionInfo>> =
        delegate.searchQuestions(keyword)

    override suspend fun loadHelpContact(): AppResult<HelpContactInfo> =
        delegate.loadHelpContact()

    override suspend fun submitFeedback(
        type: Int,
        content: String,
        images: List<String>,
        contact: String
    ): AppResult<Unit> = delegate.submitFeedback(type, content, images, contact)

    override suspend fun loadFeedbackRecordsPage(
        pageNum: Int,
        pageSize: Int
    ): AppResult<PagedResult<FeedbackRecord>> = delegate.loadFeedbackRecordsPage(pageNum, pageSize)
}
