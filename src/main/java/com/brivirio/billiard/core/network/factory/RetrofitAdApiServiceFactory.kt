/*
 * Creates AdApiService through RetrofitFactory, so it gets the shared JSON settings, the header
 * interceptor and the switchable body logging.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.AdApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitAdApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): AdApiService =
        RetrofitFactory.create(AdApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
