/*
 * Creates PlayerApiService through RetrofitFactory, so it gets the shared JSON settings, the
 * header interceptor and the switchable body logging.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.PlayerApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitPlayerApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): PlayerApiService =
        RetrofitFactory.create(PlayerApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
