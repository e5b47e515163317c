/*
 * Creates NotificationApiService through RetrofitFactory, so it gets the shared JSON settings, the
 * header interceptor and the switchable body logging.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.NotificationApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitNotificationApiServiceFactory {
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): NotificationApiService =
        RetrofitFactory.create(NotificationApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
