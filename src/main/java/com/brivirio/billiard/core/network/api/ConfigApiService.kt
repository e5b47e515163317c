/*
 * Declares one Retrofit GET to config/listConfigs that returns every config item as a list inside
 * BaseResponse.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.ConfigItemDto
import retrofit2.http.GET

interface ConfigApiService {
    @GET("config/listConfigs")
    suspend fun listConfigs(): BaseResponse<List<ConfigItemDto>>
}
