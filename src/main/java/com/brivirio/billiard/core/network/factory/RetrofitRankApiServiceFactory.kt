/*
 * Creates RankApiService through RetrofitFactory, which gives it its own OkHttpClient, the common
 * JSON converter and the header and logging interceptors.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.RankApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitRankApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): RankApiService =
        RetrofitFactory.create(RankApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
