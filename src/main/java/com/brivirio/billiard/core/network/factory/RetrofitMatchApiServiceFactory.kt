/*
 * Creates MatchApiService through RetrofitFactory, so it gets the shared JSON settings, the header
 * interceptor and the switchable body logging.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.MatchApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitMatchApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): MatchApiService =
        RetrofitFactory.create(MatchApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
