/*
 * Declares the Retrofit calls for the SMS code and login flows: checking a mobile number,
 * requesting a code, logging in, refreshing the token, listing and removing login devices, and
 * logging out. Login and refreshToken both return a LoginVo. Every call is a suspend function
 * whose payload comes back inside BaseResponse.
 */
package com.brivirio.billiard.core.network.api

import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.LoginDeviceDto
import com.brivirio.billiard.core.network.dto.LoginVo
import com.brivirio.billiard.core.network.dto.RefreshTokenBo
import com.brivirio.billiard.core.network.dto.RemoveLoginDeviceBo
import com.brivirio.billiard.core.network.dto.SmsCodeBo
import com.brivirio.billiard.core.network.dto.SmsCodeVo
import com.brivirio.billiard.core.network.dto.TqLoginBo
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthApiService {
    @POST("sms/checkMobile")
    suspend fun checkMobile(@Body req: SmsCodeBo): BaseResponse<Boolean>

    @POST("sms/getCode")
    suspend fun getSmsCode(@Body req: SmsCodeBo): BaseResponse<SmsCodeVo>

    /**
     * Takes no request body, unlike getSmsCode, so no mobile number is named in this request.
     */
    @POST("sms/getCodeByLoginUser")
    suspend fun getSmsCodeByLoginUser(): BaseResponse<SmsCodeVo>

    @POST("login")
    suspend fun login(@Body req: TqLoginBo): BaseResponse<LoginVo>

    @POST("login/refreshToken")
    suspend fun refreshToken(@Body req: RefreshTokenBo): BaseResponse<LoginVo>

    @GET("login/devices")
    suspend fun listLoginDevices(): BaseResponse<List<LoginDeviceDto>>

    /**
     * Returns BaseResponse<Unit>, so callers learn whether the removal worked only from the
     * wrapper, not from any payload; logout works the same way.
     */
    @POST("login/devices/remove")
    suspend fun removeLoginDevice(@Body req: RemoveLoginDeviceBo): BaseResponse<Unit>

    @POST("logout")
    suspend fun logout(): BaseResponse<Unit>
}
