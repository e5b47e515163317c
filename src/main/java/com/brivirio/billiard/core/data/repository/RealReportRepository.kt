/*
 * Validates and trims a report, then sends it through the report API, returning Unit on success.
 * The checks run in a fixed order: blank target, missing content when the reason is Other, then
 * content over 100 code points. The first check that fails returns its Biz key without a network
 * call. A non-success server code maps to Biz with the server's displayMessage, and other
 * exceptions map to Network, except cancellation, which is rethrown.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.network.api.ReportApiService
import com.brivirio.billiard.core.network.dto.SubmitReportReq

import java.util.concurrent.CancellationException

class RealReportRepository(
    private val apiService: ReportApiService,
) : ReportRepository {

    override suspend fun submitReport(request: ReportRequest): AppResult<Unit> {
        val normalizedTargetId = request.targetId.trim()
        val normalizedContent = request.content.trim()
        if (normalizedTargetId.isBlank()) {
            return AppResult.Failure(AppError.Biz(message = "biz_report_invalid_target"))
        }
        // Content is optional for every reason except Other, which needs text that is not blank
        // after trimming.
        if (request.reason == ReportReason.Other && normalizedContent.isBlank()) {
            return AppResult.Failure(AppError.Biz(message = "biz_report_content_required"))
        }
        // The limit counts code points after trimming. A character outside the Basic Multilingual
        // Plane counts once, so 100 of them pass even though String.length is 200.
        if (normalizedContent.codePointLength() > MAX_REPORT_CONTENT_CODE_POINTS) {
            return AppResult.Failure(AppError.Biz(message = "biz_report_content_too_long"))
        }

        return try {
            val response = apiService.submitReport(
                req = SubmitReportReq(
                    targetId = normalizedTargetId,
                    targetType = request.targetType.code,
                    reportType = request.reason.code,
                    reportContent = normalizedContent,
                ),
            )
            if (response.code == SUCCESS_CODE) {
                AppResult.Success(Unit)
            } else {
                AppResult.Failure(AppError.Biz(message = response.displayMessage))
            }
        } catch (cancelled: CancellationException) {
            // Rethrown before the general catch so that cancellation is not reported as Network.
            throw cancelled
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    private fun String.codePointLength(): Int = codePointCount(0, length)

    private companion object {
        const val SUCCESS_CODE = 200
        const val MAX_REPORT_CONTENT_CODE_POINTS = 100
    }
}
