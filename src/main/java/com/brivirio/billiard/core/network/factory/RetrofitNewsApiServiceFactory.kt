/*
 * Creates NewsApiService through RetrofitFactory, which gives it its own OkHttpClient, the common
 * JSON converter and the header and logging interceptors.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.NewsApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitNewsApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): NewsApiService =
        RetrofitFactory.create(NewsApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
