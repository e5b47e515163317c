/*
 * Validates a report request locally in a fixed order and returns the first failure it finds; a
 * request that passes every check succeeds.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult

class FakeReportRepository : ReportRepository {
    override suspend fun submitReport(request: ReportRequest): AppResult<Unit> {
        val normalizedContent = request.content.trim()
        return when {
            request.targetId.isBlank() ->
                AppResult.Failure(AppError.Biz("biz_report_invalid_target"))

            // Content is trimmed first, so whitespace-only text counts as missing for the Other
            // reason.
            request.reason == ReportReason.Other && normalizedContent.isBlank() ->
                AppResult.Failure(AppError.Biz("biz_report_content_required"))

            // Counts Unicode code points rather than UTF-16 chars, so an emoji counts as one
            // toward the 100 limit.
            normalizedContent.codePointCount(0, normalizedContent.length) > 100 ->
                AppResult.Failure(AppError.Biz("biz_report_content_too_long"))

            else -> AppResult.Success(Unit)
        }
    }
}
