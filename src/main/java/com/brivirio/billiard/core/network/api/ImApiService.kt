/*
 * Declares the Retrofit calls for instant messaging: paging a room's message history, validating a
 * message, fetching a TimUserSigDto, binding a registration id and entering a room. Each is a
 * suspend POST whose result is wrapped in BaseResponse.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.BindImRegistrationIdReq
import com.brivirio.billiard.core.network.dto.EmptyReq
import com.brivirio.billiard.core.network.dto.MessageValidateReq
import com.brivirio.billiard.core.network.dto.PageDto
import com.brivirio.billiard.core.network.dto.RoomJoinLeaveReq
import com.brivirio.billiard.core.network.dto.RoomMessageItemDto
import com.brivirio.billiard.core.network.dto.RoomMessagePageReq
import com.brivirio.billiard.core.network.dto.TimUserSigDto
import retrofit2.http.Body
import retrofit2.http.POST

interface ImApiService {
    @POST("roomMsg/page")
    suspend fun fetchRoomMessages(@Body req: RoomMessagePageReq): BaseResponse<PageDto<RoomMessageItemDto>>

    /**
     * Returns BaseResponse<Unit>, so the outcome of the validation can only be read from the
     * wrapper itself.
     */
    @POST("im/message/validate")
    suspend fun validateMessage(@Body req: MessageValidateReq): BaseResponse<Unit>

    /**
     * Posts an EmptyReq instead of having no parameter, so this request still carries a body like
     * the other calls here.
     */
    @POST("im/userSig")
    suspend fun fetchUserSig(@Body req: EmptyReq): BaseResponse<TimUserSigDto>

    @POST("im/bindRegId")
    suspend fun bindRegistrationId(@Body req: BindImRegistrationIdReq): BaseResponse<Unit>

    @POST("im/room/enter")
    suspend fun enterRoom(@Body req: RoomJoinLeaveReq): BaseResponse<Unit>
}
