package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppResult

/**
 * 举报仓库接口。
 */
interface ReportRepository {
    /** 提交举报 */
    suspend fun submitReport(request: ReportRequest): AppResult<Unit>
}
