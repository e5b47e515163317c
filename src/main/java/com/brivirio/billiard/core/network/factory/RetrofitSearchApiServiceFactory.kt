/*
 * Creates SearchApiService through RetrofitFactory, which builds a fresh OkHttpClient for it with
 * the header and logging interceptors and the JSON converter.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.SearchApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitSearchApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): SearchApiService =
        RetrofitFactory.create(SearchApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
