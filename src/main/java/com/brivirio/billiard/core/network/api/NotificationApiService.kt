/*
 * Declares the Retrofit endpoints for reading, updating and resetting notification settings, each
 * a suspend POST with its result wrapped in BaseResponse.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.EmptyReq
import com.brivirio.billiard.core.network.dto.NotificationSettingDto
import com.brivirio.billiard.core.network.dto.UpdateNotificationSettingReq

import retrofit2.http.Body
import retrofit2.http.POST

interface NotificationApiService {
    @POST("notification/setting/detail")
    suspend fun fetchSettings(@Body req: EmptyReq): BaseResponse<NotificationSettingDto>

    @POST("notification/setting/update")
    suspend fun updateSettings(
        @Body req: UpdateNotificationSettingReq
    ): BaseResponse<Unit>

    /**
     * Unlike update, reset returns the resulting settings, so callers can refresh their state
     * without a second fetch.
     */
    @POST("notification/setting/reset")
    suspend fun resetSettings(@Body req: EmptyReq): BaseResponse<NotificationSettingDto>
}
