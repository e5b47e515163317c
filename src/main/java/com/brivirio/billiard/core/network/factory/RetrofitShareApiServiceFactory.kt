/*
 * Creates ShareApiService through RetrofitFactory, so it gets the shared JSON settings, the header
 * interceptor and the switchable body logging.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.ShareApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitShareApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): ShareApiService =
        RetrofitFactory.create(ShareApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
