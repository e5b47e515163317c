/*
 * Single suspend POST that records a share from AddShareRecordReq, with a String as the
 * BaseResponse data.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.AddShareRecordReq
import com.brivirio.billiard.core.network.dto.BaseResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface ShareApiService {

    /** 新增分享记录 */
    @POST("share/addShareRecord")
    suspend fun addShareRecord(
        @Body req: AddShareRecordReq
    ): BaseResponse<String>
}
