/*
 * Implements the authentication repository on top of the auth and user network services and a
 * key-value storage that holds the session. The network calls wrap the request in try/catch,
 * rethrow coroutine cancellation except in logout, and turn other exceptions into Network
 * failures. BaseResponse codes map to AppResult: 200 is success, and other codes become Biz or
 * Server errors; the SMS and mobile-check mappers treat 401 as Auth. The three login flows funnel
 * into one private login that writes tokens and identity type through saveLogin. refreshToken,
 * logout and failed refreshes remove them through clearAuth, while isAuthenticated reads the same
 * storage keys.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.auth.AuthSessionEvents
import com.brivirio.billiard.core.common.isLoginDeviceKicked
import com.brivirio.billiard.core.common.storage.StorageService
import com.brivirio.billiard.core.network.api.AuthApiService
import com.brivirio.billiard.core.network.api.UserApiService
import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.EmptyReq
import com.brivirio.billiard.core.network.dto.LoginVo
import com.brivirio.billiard.core.network.dto.RefreshTokenBo
import com.brivirio.billiard.core.network.dto.RemoveLoginDeviceBo
import com.brivirio.billiard.core.network.dto.SmsCodeBo
import com.brivirio.billiard.core.network.dto.SmsCodeVo
import com.brivirio.billiard.core.network.dto.TqLoginBo
import com.brivirio.billiard.core.network.dto.UserDeactivateApplyDto
import com.brivirio.billiard.core.network.dto.UserDeactivateBo
import java.util.concurrent.CancellationException

/**
 * userApiService is optional. When it is null, the two account-deletion calls fail with Unknown
 * without sending a request.
 */
class RealAuthRepository(
    private val apiService: AuthApiService,
    private val storage: StorageService,
    private val userApiService: UserApiService? = null
) : AuthRepository {

    // Identity type 1 marks a signed-in user, 0 a guest.
    override fun isAuthenticated(): Boolean {
        // Both conditions must hold. After clearAuth the keys are gone, so the defaults 0 and ""
        // make this false. A guest who still has a stored token also reads false.
        return storage.getInt("key_auth_identity_type", 0) == 1 &&
            storage.getString("key_user_token", "").isNotBlank()
    }

    override suspend fun getSmsCode(mobile: String): AppResult<SmsCodeResult> {
        // Both SMS requests go through requestSmsCode, so they share the same exception handling
        // and response mapping.
        return requestSmsCode {
            apiService.getSmsCode(SmsCodeBo(mobile = mobile))
        }
    }

    override suspend fun getSmsCodeByLoginUser(): AppResult<SmsCodeResult> {
        return requestSmsCode {
            apiService.getSmsCodeByLoginUser()
        }
    }

    override suspend fun isMobileUsed(mobile: String): AppResult<Boolean> {
        return try {
            apiService.checkMobile(SmsCodeBo(mobile = mobile))
                .toMobileUsedResult()
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation intact. The generic catch below would
            // otherwise report a cancelled call as a Network failure.
            throw e
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    /**
     * The code is checked first: 401 gives Auth, and any other non-200 gives Biz with the server
     * message, or Server when that message is blank.
     */
    private fun BaseResponse<Boolean>.toMobileUsedResult(): AppResult<Boolean> {
        if (code == 401) return AppResult.Failure(AppError.Auth)
        if (code != 200) {
            return AppResult.Failure(
                displayMessage.takeIf { it.isNotBlank() }?.let { AppError.Biz(it) } ?: AppError.Server
            )
        }
        // A 200 with null data counts as a Server failure, so callers never receive a default true
        // or false.
        return data?.let { AppResult.Success(it) }
            ?: AppResult.Failure(AppError.Server)
    }

    private suspend fun requestSmsCode(
        request: suspend () -> BaseResponse<SmsCodeVo>
    ): AppResult<SmsCodeResult> {
        return try {
            request().toSmsCodeResult()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    private fun BaseResponse<SmsCodeVo>.toSmsCodeResult(): AppResult<SmsCodeResult> {
        if (code == 401) return AppResult.Failure(AppError.Auth)
        if (code != 200) {
            return AppResult.Failure(
                displayMessage.takeIf { it.isNotBlank() }?.let { AppError.Biz(it) } ?: AppError.Server
            )
        }
        // A 200 whose body is missing or has success false is also a Server failure. testCode
        // passes body.code through unchanged.
        val body = data?.takeIf { it.success }
            ?: return AppResult.Failure(AppError.Server)
        return AppResult.Success(SmsCodeResult(sent = true, testCode = body.code))
    }

    override suspend fun login(
        mobile: String,
        smsCode: String,
        inviteCode: String
    ): AppResult<UserProfile> {
        // The invite code is trimmed, so "  AB1 " is sent as "AB1" and a blank code is sent as an
        // empty string.
        return login(
            TqLoginBo(
                authType = AUTH_TYPE_SMS,
                mobile = mobile,
                smsCode = smsCode,
                inviteCode = inviteCode.trim()
            )
        )
    }

    override suspend fun wechatLogin(
        code: String,
        nickname: String?,
        avatarUrl: String?,
        inviteCode: String
    ): AppResult<UserProfile> {
        // Null nickname or avatar is sent as an empty string.
        return login(
            TqLoginBo(
                authType = AUTH_TYPE_WECHAT,
                code = code,
                nickname = nickname ?: "",
                avatarUrl = avatarUrl ?: "",
                inviteCode = inviteCode.trim()
            )
        )
    }

    override suspend fun oneTapLogin(
        loginToken: String,
        operator: String,
        inviteCode: String
    ): AppResult<UserProfile> {
        return login(
            TqLoginBo(
                authType = AUTH_TYPE_ONE_CLICK,
                loginToken = loginToken,
                operator = operator,
                inviteCode = inviteCode.trim()
            )
        )
    }

    private suspend fun login(req: TqLoginBo): AppResult<UserProfile> {
        return try {
            val resp = apiService.login(req)
            AppLogger.i("AuthRepository", "login authType=${req.authType}, code=${resp.code}, msg=${resp.msg}")
            if (resp.code == 200) {
                // A 200 with no data returns Biz("Empty Data") and stores nothing.
                val data = resp.data ?: return AppResult.Failure(AppError.Biz("Empty Data"))
                // Clearing the cached profile keeps a previous account's profile from surviving
                // into the new session. authenticated = true sets identity type 1. If the access
                // token is blank, saveLogin writes nothing, yet success is still returned.
                saveLogin(data, authenticated = true, clearCachedProfile = true)
                // The returned profile carries an empty mobile, since toUserProfile takes none
                // from LoginVo.
                AppResult.Success(data.toUserProfile())
            } else {
                AppResult.Failure(resp.toBizError())
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.e("AuthRepository", "login authType=${req.authType} failed", e)
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun listLoginDevices(): AppResult<List<LoginDevice>> {
        return try {
            val resp = apiService.listLoginDevices()
            if (resp.code == 200) {
                // A null list becomes an empty success. Entries whose trimmed sessionId is blank
                // are dropped, so " abc " is kept as "abc" while "  " is skipped. A blank
                // osVersion falls back to UNKNOWN_DEVICE_NAME.
                AppResult.Success(
                    (resp.data ?: emptyList()).mapNotNull { dto ->
                        val sessionId = dto.sessionId.trim()
                        if (sessionId.isEmpty()) {
                            null
                        } else {
                            LoginDevice(
                                sessionId = sessionId,
                                deviceName = dto.osVersion.trim().ifBlank { UNKNOWN_DEVICE_NAME },
                                appVersion = dto.appVersion,
                                loginTime = dto.loginTime,
                                lastRefreshTime = dto.lastRefreshTime,
                                currentDevice = dto.currentDevice
                            )
                        }
                    }
                )
            } else {
                AppResult.Failure(resp.toBizError())
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun removeLoginDevice(sessionId: String): AppResult<Unit> {
        val normalized = sessionId.trim()
        // A blank id fails locally with Unknown, and no request is made.
        if (normalized.isEmpty()) return AppResult.Failure(AppError.Unknown)
        return try {
            val resp = apiService.removeLoginDevice(RemoveLoginDeviceBo(normalized))
            if (resp.code == 200) AppResult.Success(Unit) else AppResult.Failure(resp.toBizError())
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun touristLogin(): AppResult<String> {
        // Only the identity type is set to 0; tokens stay in storage. isAuthenticated turns false,
        // but refreshToken can still use the stored refresh token.
        storage.putInt("key_auth_identity_type", 0)
        return AppResult.Success("")
    }

    override suspend fun refreshToken(): AppResult<String> {
        // This is captured before anything is cleared, so notifyAuthExpired learns whether a
        // signed-in session ended.
        val wasAuthenticated = isAuthenticated()
        val refreshToken = storage.getString("key_refresh_token", "")
        // Without a refresh token, the session is cleared and reported expired without contacting
        // the server.
        if (refreshToken.isBlank()) {
            clearAuth()
            AuthSessionEvents.notifyAuthExpired(wasAuthenticated)
            return AppResult.Failure(AppError.Auth)
        }

        return try {
            val resp = apiService.refreshToken(RefreshTokenBo(refreshToken))
            if (resp.code == 200) {
                val token = resp.data?.takeIf { it.accessToken.isNotBlank() }
                if (token != null) {
                    // Passing the current isAuthenticated keeps a guest a guest and a signed-in
                    // user signed in. The profile cache is kept because the user does not change.
                    saveLogin(token, authenticated = isAuthenticated(), clearCachedProfile = false)
                    AppResult.Success(token.accessToken)
                } else {
                    // An empty token clears the session but raises no expiry notification.
                    clearAuth()
                    AppResult.Failure(AppError.Biz("Empty Token"))
                }
            } else {
                // Every non-200 clears the session, but only 401 or a kicked-device error
                // notifies. For example, 401 with an ordinary message returns Auth, a kicked error
                // returns that Biz error with its code, and 500 returns Biz with code 500 and no
                // notification.
                clearAuth()
                val error = resp.toBizError()
                if (error.isLoginDeviceKicked() || resp.code == 401) {
                    AuthSessionEvents.notifyAuthExpired(wasAuthenticated)
                    AppResult.Failure(if (resp.code == 401 && !error.isLoginDeviceKicked()) AppError.Auth else error)
                } else {
                    AppResult.Failure(error)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun logout(): AppResult<Unit> {
        return try {
            val resp = apiService.logout()
            // Local session data is cleared whatever the server answers, and also when the request
            // throws, so the user ends up signed out locally.
            clearAuth()
            if (resp.code == 200) {
                AppResult.Success(Unit)
            } else {
                AppResult.Failure(AppError.Biz(resp.displayMessage.ifBlank { "Unknown Error" }))
            }
        } catch (_: Exception) {
            clearAuth()
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun requestAccountDeletion(smsCode: String): AppResult<AccountDeletionApply> {
        val api = userApiService ?: return AppResult.Failure(AppError.Unknown)
        return try {
            val response = api.deactivateUser(UserDeactivateBo(smsCode))
            if (response.code == 200) {
                // A 200 with null data still succeeds, filled with the defaults from
                // toAccountDeletionApply.
                AppResult.Success(response.data.toAccountDeletionApply())
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage.ifBlank { "Unknown Error" }))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun cancelAccountDeletion(): AppResult<Unit> {
        val api = userApiService ?: return AppResult.Failure(AppError.Unknown)
        return try {
            val response = api.cancelDeactivateUser(EmptyReq())
            // Success needs both code 200 and data exactly true. A 200 with false or null data is
            // reported as Biz with the server message or "Unknown Error".
            if (response.code == 200 && response.data == true) {
                AppResult.Success(Unit)
            } else {
                AppResult.Failure(AppError.Biz(response.displayMessage.ifBlank { "Unknown Error" }))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    private fun saveLogin(dto: LoginVo, authenticated: Boolean, clearCachedProfile: Boolean) {
        // A blank access token skips every write, including the profile clear and the identity
        // type.
        if (dto.accessToken.isNotBlank()) {
            if (clearCachedProfile) {
                storage.clearCachedUserProfile()
            }
            storage.putString("key_user_token", dto.accessToken)
            storage.putString("key_refresh_token", dto.refreshToken)
            storage.putString("key_user_id", dto.userId)
            storage.putString("key_user_nickname", dto.nickname)
            storage.putString("key_user_avatar_url", dto.avatarUrl)
            storage.putInt("key_auth_identity_type", if (authenticated) 1 else 0)
        }
    }

    /**
     * Only the profile cache, both tokens and the identity type are removed. key_user_id,
     * key_user_nickname and key_user_avatar_url stay in storage.
     */
    private fun clearAuth() {
        storage.clearCachedUserProfile()
        storage.remove("key_user_token")
        storage.remove("key_refresh_token")
        storage.remove("key_auth_identity_type")
    }

    private fun LoginVo.toUserProfile(): UserProfile {
        return UserProfile(
            userId = userId,
            nickname = nickname,
            mobile = "",
            avatarUrl = avatarUrl
        )
    }

    /**
     * Missing fields get defaults. A null dto yields pending true, empty times and 7 cooling days,
     * and a coolingDays of 0 or -3 also becomes 7.
     */
    private fun UserDeactivateApplyDto?.toAccountDeletionApply(): AccountDeletionApply {
        return AccountDeletionApply(
            deactivatePending = this?.deactivatePending ?: true,
            applyTime = this?.applyTime.orEmpty(),
            executeTime = this?.executeTime.orEmpty(),
            coolingDays = this?.coolingDays?.takeIf { it > 0 } ?: 7
        )
    }

    /**
     * The response code is kept with the message, so refreshToken can inspect the error through
     * isLoginDeviceKicked and callers can read the code.
     */
    private fun BaseResponse<*>.toBizError(): AppError {
        return AppError.Biz(displayMessage.ifBlank { "Unknown Error" }, code = code)
    }

    /**
     * The AUTH_TYPE values are sent as TqLoginBo.authType and appear in the login log line.
     */
    private companion object {
        const val AUTH_TYPE_SMS = "sms"
        const val AUTH_TYPE_WECHAT = "wechat"
        const val AUTH_TYPE_ONE_CLICK = "oneClick"
        const val UNKNOWN_DEVICE_NAME = "未知设备"
    }
}
