/*
 * Creates ReportApiService through RetrofitFactory, so it gets the shared JSON settings, the
 * header interceptor and the switchable body logging.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.ReportApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitReportApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): ReportApiService =
        RetrofitFactory.create(ReportApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
