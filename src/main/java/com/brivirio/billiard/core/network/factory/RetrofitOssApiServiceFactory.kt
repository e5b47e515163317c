/*
 * Creates OssApiService through RetrofitFactory, which builds a fresh OkHttpClient for it with the
 * header and logging interceptors and the JSON converter.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.OssApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitOssApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): OssApiService =
        RetrofitFactory.create(OssApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
