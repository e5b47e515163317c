/*
 * Creates ContestApiService through RetrofitFactory, which builds a fresh OkHttpClient for it with
 * the header and logging interceptors and the JSON converter.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.ContestApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitContestApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): ContestApiService =
        RetrofitFactory.create(ContestApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
