package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.api.FeedbackApiService
import com.brivirio.billiard.core.network.interceptor.HeaderConfig

object RetrofitFeedbackApiServiceFactory {
    /**
     * Creates FeedbackApiService through RetrofitFactory, so it gets the shared JSON settings, the
     * header interceptor and the switchable body logging.
     */
    fun create(baseUrl: String, enableHttpLog: Boolean, headerConfig: HeaderConfig): FeedbackApiService =
        RetrofitFactory.create(FeedbackApiService::class.java, baseUrl, enableHttpLog, headerConfig)
}
