/*
 * Creates UserApiService through RetrofitFactory, so it gets the shared JSON settings, the header
 * interceptor and the switchable body logging.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.UserApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitUserApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): UserApiService =
        RetrofitFactory.create(UserApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
