/*
 * Repository contract for questions, help contact info and feedback, each returning AppResult.
 * Implementers supply question loading, paged record loading and submission; searching, contact
 * loading and unpaged records have default bodies built on those.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppResult

/**
 * 常见问题、帮助联系方式与意见反馈相关仓库接口。
 */
interface FeedbackRepository {
    suspend fun loadQuestions(categoryId: String? = null): AppResult<List<QuestionInfo>>

    /**
     * Loads questions with no category id and filters them locally, so every search triggers a
     * fresh load.
     */
    suspend fun searchQuestions(keyword: String): AppResult<List<QuestionInfo>> {
        val normalized = keyword.trim()
        val questionsResult = loadQuestions()
        // A blank keyword returns the loaded result unchanged, success or failure.
        if (normalized.isBlank()) {
            return questionsResult
        }
        return when (questionsResult) {
            is AppResult.Success -> AppResult.Success(
                questionsResult.value.filter {
                    // Matches the trimmed keyword case-insensitively in any of four fields; e.g. "
                    // pool " matches a summary containing "Pool".
                    it.question.contains(normalized, ignoreCase = true) ||
                        it.summary.contains(normalized, ignoreCase = true) ||
                        it.content.contains(normalized, ignoreCase = true) ||
                        it.categoryName.contains(normalized, ignoreCase = true)
                }
            )

            is AppResult.Failure -> questionsResult
        }
    }

    suspend fun loadHelpContact(): AppResult<HelpContactInfo> {
        return AppResult.Success(HelpContactInfo())
    }

    suspend fun loadFeedbackRecords(): AppResult<List<FeedbackRecord>> {
        // Returns only the first page of 20 items; later records are dropped.
        return when (val pagedResult = loadFeedbackRecordsPage(pageNum = 1, pageSize = 20)) {
            is AppResult.Success -> AppResult.Success(pagedResult.value.items)
            is AppResult.Failure -> pagedResult
        }
    }

    suspend fun loadFeedbackRecordsPage(
        pageNum: Int,
        pageSize: Int
    ): AppResult<PagedResult<FeedbackRecord>>

    suspend fun submitFeedback(
        type: Int,
        content: String,
        images: List<String>,
        contact: String
    ): AppResult<Unit>
}
