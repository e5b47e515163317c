/*
 * Single suspend POST that asks the server for a presigned object-storage URL described by
 * PresignedUrlReq, returning it wrapped in BaseResponse.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.PresignedUrlDto
import com.brivirio.billiard.core.network.dto.PresignedUrlReq

import retrofit2.http.Body
import retrofit2.http.POST

interface OssApiService {
    @POST("oss/getPresignedUrl")
    suspend fun fetchPresignedUrl(
        @Body req: PresignedUrlReq
    ): BaseResponse<PresignedUrlDto>
}
