/*
 * Creates AuthApiService through RetrofitFactory, which gives it its own OkHttpClient, the common
 * JSON converter and the header and logging interceptors.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.AuthApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitAuthApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): AuthApiService =
        RetrofitFactory.create(AuthApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
