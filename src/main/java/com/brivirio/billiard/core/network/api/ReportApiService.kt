/*
 * One suspend POST that submits a report body; its BaseResponse carries Unit, so only the envelope
 * itself is meaningful.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.SubmitReportReq

import retrofit2.http.Body
import retrofit2.http.POST

interface ReportApiService {
    @POST("report/submit")
    suspend fun submitReport(
        @Body req: SubmitReportReq
    ): BaseResponse<Unit>
}
