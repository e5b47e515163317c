/*
 * Creates TrackApiService through RetrofitFactory, which gives it its own OkHttpClient, the common
 * JSON converter and the header and logging interceptors.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.TrackApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitTrackApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): TrackApiService =
        RetrofitFactory.create(TrackApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
