/*
 * Declares one Retrofit suspend call that posts an AdListReq to the relative path ad/list and
 * returns the ads as a list inside BaseResponse.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.AdDto
import com.brivirio.billiard.core.network.dto.AdListReq
import com.brivirio.billiard.core.network.dto.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface AdApiService {
    @POST("ad/list")
    suspend fun fetchAdList(@Body req: AdListReq): BaseResponse<List<AdDto>>
}
