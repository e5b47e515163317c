/*
 * Single suspend POST reporting a read from TrackReadReq; the server answers with a Boolean inside
 * BaseResponse.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.TrackReadReq

import retrofit2.http.Body
import retrofit2.http.POST

interface TrackApiService {

    /** 阅读上报 */
    @POST("track/read")
    suspend fun trackRead(
        @Body req: TrackReadReq
    ): BaseResponse<Boolean>
}
