/*
 * Creates ImApiService through RetrofitFactory, which builds a fresh OkHttpClient for it with the
 * header and logging interceptors and the JSON converter.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.ImApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitImApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): ImApiService =
        RetrofitFactory.create(ImApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
