package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult

/**
 * 认证仓库接口。
 */
interface AuthRepository {
    /** 获取短信验证码 */
    suspend fun getSmsCode(mobile: String): AppResult<SmsCodeResult>

    /** 为当前已登录用户获取短信验证码 */
    suspend fun getSmsCodeByLoginUser(): AppResult<SmsCodeResult>

    /** 登录 */
    suspend fun login(mobile: String, smsCode: String, inviteCode: String = ""): AppResult<UserProfile>

    /** 游客登录 */
    suspend fun touristLogin(): AppResult<String>

    /** 微信登录 */
    suspend fun wechatLogin(code: String, nickname: String? = null, avatarUrl: String? = null, inviteCode: String = ""): AppResult<UserProfile>

    /** 验证手机号是否已使用 */
    suspend fun isMobileUsed(mobile: String): AppResult<Boolean>

    /** 刷新 token */
    suspend fun refreshToken(): AppResult<String>

    /** 登出 */
    suspend fun logout(): AppResult<Unit>

    /** 查询是否已登录 */
    fun isAuthenticated(): Boolean

    /** 查询是否为游客模式 */
    fun isGuest(): Boolean = !isAuthenticated()

    /** 申请注销账户，验证码可为空 */
    suspend fun requestAccountDeletion(smsCode: String = ""): AppResult<AccountDeletionApply>

    /** 取消注销申请 */
    suspend fun cancelAccountDeletion(): AppResult<Unit>

    /** 快捷登录，默认返回失败 */
    suspend fun oneTapLogin(loginToken: String, operator: String, inviteCode: String = ""): AppResult<UserProfile> =
        AppResult.Failure(AppError.Unknown)

    /** 查询登录设备列表，默认返回失败 */
    suspend fun listLoginDevices(): AppResult<List<LoginDevice>> =
        AppResult.Failure(AppError.Unknown)

    /** 移除登录设备，默认返回失败 */
    suspend fun removeLoginDevice(sessionId: String): AppResult<Unit> =
        AppResult.Failure(AppError.Unknown)
}
