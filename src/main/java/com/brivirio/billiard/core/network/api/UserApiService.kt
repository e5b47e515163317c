/*
 * Declares the user account endpoints as a Retrofit interface for which Retrofit builds the
 * implementation. Each suspend call sends a POST with a request body and returns its payload
 * wrapped in BaseResponse. Calls that need no input still send an EmptyReq body.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.EmptyReq
import com.brivirio.billiard.core.network.dto.UpdateUserReq
import com.brivirio.billiard.core.network.dto.UserByIdDto
import com.brivirio.billiard.core.network.dto.UserDeactivateApplyDto
import com.brivirio.billiard.core.network.dto.UserDeactivateBo
import com.brivirio.billiard.core.network.dto.UserDetailByIdReq
import com.brivirio.billiard.core.network.dto.UserDto
import retrofit2.http.Body
import retrofit2.http.POST

interface UserApiService {
    @POST("user/detail")
    suspend fun fetchUserDetail(@Body req: EmptyReq): BaseResponse<UserDto>

    @POST("user/deactivate")
    suspend fun deactivateUser(@Body req: UserDeactivateBo): BaseResponse<UserDeactivateApplyDto>

    /**
     * Cancelling a deactivation is a separate endpoint from requesting one, and it reports the
     * outcome only as a Boolean.
     */
    @POST("user/cancelDeactivate")
    suspend fun cancelDeactivateUser(@Body req: EmptyReq): BaseResponse<Boolean>

    @POST("user/detailById")
    suspend fun fetchUserById(@Body req: UserDetailByIdReq): BaseResponse<UserByIdDto>

    @POST("user/updateUserInfo")
    suspend fun updateUserInfo(@Body req: UpdateUserReq): BaseResponse<Boolean>
}
