/*
 * Creates ConfigApiService through RetrofitFactory, so it gets the shared JSON settings, the
 * header interceptor and the switchable body logging.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.ConfigApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitConfigApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): ConfigApiService =
        RetrofitFactory.create(ConfigApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
