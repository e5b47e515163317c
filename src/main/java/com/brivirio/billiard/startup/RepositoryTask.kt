/*
 * Builds the shared request-header configuration and the repository graph once at startup,
 * synchronously after MmkvTask, and publishes them through AppHeaderConfigHolder and
 * RepositoryProvider. The header config reads the access token from storage on every request. When
 * a token is rejected, it calls refreshAccessToken under one shared lock, so a request whose token
 * another thread already replaced reuses the new one instead of refreshing again. Every session
 * teardown goes through one expiry notifier. It clears all stored auth keys and reports a forced
 * logout or a session expiry to AuthSessionEvents. The stored auth state exists only as
 * AppStorageService keys, which the private helpers read and write.
 */
package com.brivirio.billiard.startup

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import android.provider.Settings
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.auth.AuthSessionEvents
import com.brivirio.billiard.core.common.startup.StartupTask
import com.brivirio.billiard.core.data.device.PassthroughDeviceModelCatalog
import com.brivirio.billiard.core.data.repository.MineRepository
import com.brivirio.billiard.core.data.repository.OnboardingStore
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.PrivacyConsentStore
import com.brivirio.billiard.core.data.repository.RepositoryBindingsFactory
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownStore
import com.brivirio.billiard.core.data.repository.SubscriptionHintStore
import com.brivirio.billiard.core.data.repository.WeakUpdatePromptStore
import com.brivirio.billiard.core.data.storage.AppStorageService
import com.brivirio.billiard.core.network.api.AuthApiService
import com.brivirio.billiard.core.network.dto.BaseResponse
import com.brivirio.billiard.core.network.dto.LoginVo
import com.brivirio.billiard.core.network.dto.RefreshTokenBo
import com.brivirio.billiard.core.network.factory.RetrofitAuthApiServiceFactory
import com.brivirio.billiard.core.network.interceptor.HeaderConfig
import com.brivirio.billiard.environment.AppEnvironmentConfig
import com.brivirio.billiard.network.AppHeaderConfigHolder
import java.io.IOException
import kotlinx.coroutines.runBlocking

/**
 * 仓库注册任务。
 * 构建 Header 配置与仓库绑定，并将仓库绑定写入 RepositoryProvider，供后续任务消费。
 */
class RepositoryTask(
    private val application: Application,
    private val environment: AppEnvironmentConfig,
    private val onRepositoryInstalled: (MineRepository) -> Unit = {}
) : StartupTask {

    override val name: String = "Repository"
    override val isAsync: Boolean = false
    // Listed so that MmkvTask runs before this task, because every step below reads or writes
    // AppStorageService.
    override val dependencies: List<Class<out StartupTask>> = listOf(MmkvTask::class.java)

    override suspend fun execute() {
        // Local to this execute call, and shared by every refresh callback of the header config
        // built below.
        val tokenLock = Any()
        // Created lazily on the first refresh and reused afterwards; it is only read or assigned
        // while tokenLock is held.
        var authApiService: AuthApiService? = null
        // This is lateinit because the refresh lambda refers to headerConfig before it is
        // assigned; that lambda runs only later, on an auth failure.
        lateinit var headerConfig: HeaderConfig
        // The device-id provider reads this store through a lambda on each call, so a consent
        // decision made later takes effect without rebuilding anything.
        val privacyConsentStore = PrivacyConsentStore(AppStorageService)

        // 构建设备号提供方，后续请求统一透传该设备号。
        val deviceIdProvider = PrivacyAwareDeviceIdProvider(
            AppStorageService,
            { privacyConsentStore.decision() },
            ::readAndroidId
        )

        // 认证过期分发器：已登录态触发强制下线，仅残留登录痕迹时触发会话过期。
        val notifyAuthExpired: () -> Unit = {
            val wasAuthenticated = isStoredAuthenticated()
            val hadAuthState = wasAuthenticated || hasStoredAuth()
            clearStoredAuth()
            when {
                // Both flags are read before clearStoredAuth runs, because afterwards both would
                // be false. Example: identity type 1 with a token gives a forced logout; a
                // leftover refresh token or user id alone gives a session expiry; nothing stored
                // emits no event.
                wasAuthenticated -> AuthSessionEvents.notifyForcedLogout()
                hadAuthState -> AuthSessionEvents.notifySessionExpired()
                else -> Unit
            }
        }

        // 注册 Header 配置，用于构造公共请求头。
        headerConfig = HeaderConfig(
            { AppStorageService.getString("key_user_token", "").takeIf { it.isNotBlank() } },
            { failedToken: String? ->
                // 在锁内复核最新 token：若已被其他请求刷新则直接复用，避免重复刷新。
                synchronized(tokenLock) {
                    val latestToken = AppStorageService.getString("key_user_token", "").takeIf { it.isNotBlank() }
                    // Example: requests A and B both fail with token T. A refreshes and stores T2,
                    // then B reads T2, which differs from T, and returns it without calling the
                    // server. A null failedToken while a token is stored also takes the else
                    // branch.
                    if (latestToken.isNullOrBlank() || latestToken == failedToken) {
                        // The refresh service is built from a copy of headerConfig whose first
                        // three settings (the token supplier, the refresh callback and the expiry
                        // notifier, as passed below) are replaced by null-returning lambdas and a
                        // no-op.
                        refreshAccessToken(
                            serviceProvider = {
                                authApiService ?: RetrofitAuthApiServiceFactory.create(
                                    environment.baseUrl,
                                    false,
                                    headerConfig.copy({ null }, { null }, {})
                                ).also { authApiService = it }
                            },
                            authExpiredNotifier = notifyAuthExpired
                        )
                    } else {
                        // Another thread already stored a newer token, so that token is returned
                        // for the retry.
                        latestToken
                    }
                }
            },
            notifyAuthExpired,
            deviceIdProvider = { deviceIdProvider.current() },
            osVersion = "Android/${Build.VERSION.RELEASE};${Build.MODEL};${Build.BRAND}",
            appVersion = "2.3.0"
        )
        // Installed globally, and the same instance is handed to RepositoryBindingsFactory, so
        // both share one token, refresh and expiry path.
        AppHeaderConfigHolder.install(headerConfig)

        val apiBaseUrl = environment.baseUrl
        // listOfNotNull drops externalCacheDir when it is unavailable, leaving only the internal
        // cache directory.
        val bindings = RepositoryBindingsFactory.create(
            useMockData = false,
            baseUrl = apiBaseUrl,
            enableHttpLog = false,
            headerConfig = headerConfig,
            storageService = AppStorageService,
            cacheDirectories = listOfNotNull(application.cacheDir, application.externalCacheDir)
        )
        val onboardingStore = OnboardingStore(bindings.storageService)
        val weakUpdatePromptStore = WeakUpdatePromptStore(bindings.storageService)
        val subscriptionHintStore = SubscriptionHintStore(bindings.storageService)
        val smsCodeCooldownStore = SmsCodeCooldownStore(bindings.storageService)
        // An existing authenticated session marks privacy as accepted before the store is
        // published. Later consumers such as UmengStartupTask therefore see Accepted.
        if (bindings.authRepository.isAuthenticated()) {
            privacyConsentStore.markAccepted()
        }

        // 写入全局仓库提供者，供业务层获取仓库实例。
        RepositoryProvider.install(
            matchRepository = bindings.matchRepository,
            dataRepository = bindings.dataRepository,
            mineRepository = bindings.mineRepository,
            chatRoomRepository = bindings.chatRoomRepository,
            storageService = bindings.storageService,
            privacyConsentStore = privacyConsentStore,
            onboardingStore = onboardingStore,
            weakUpdatePromptStore = weakUpdatePromptStore,
            subscriptionHintStore = subscriptionHintStore,
            smsCodeCooldownStore = smsCodeCooldownStore,
            authRepository = bindings.authRepository,
            adRepository = bindings.adRepository,
            shareRepository = bindings.shareRepository,
            configRepository = bindings.configRepository,
            feedbackRepository = bindings.feedbackRepository,
            objectStorageRepository = bindings.objectStorageRepository,
            reportRepository = bindings.reportRepository,
            trackRepository = bindings.trackRepository,
            deviceModelCatalog = PassthroughDeviceModelCatalog
        )
        // 清除旧版远程设备型号目录缓存。
        bindings.storageService.remove("key_device_models_json")
        bindings.storageService.remove("key_device_models_fetched_at")
        // 将 MineRepository 回调给调用方。
        onRepositoryInstalled(bindings.mineRepository)
    }

    /**
     * 读取 Android ID，供设备号提供方使用；读取失败时返回空串。
     */
    @SuppressLint("HardwareIds")
    private fun readAndroidId(): String {
        // A null Android ID becomes an empty string, the same result as a failed read.
        return try {
            Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        } catch (exception: Exception) {
            AppLogger.e("RepositoryTask", "Failed to read android id", exception)
            ""
        }
    }

    /**
     * 尝试用 refreshToken 换取新的 accessToken。
     * 刷新成功后立即覆盖本地 token，并返回新值供同一轮请求重试。
     */
    private fun refreshAccessToken(
        serviceProvider: () -> AuthApiService,
        authExpiredNotifier: () -> Unit
    ): String? {
        val storageService = AppStorageService
        // With no refresh token, the server is not called: the session is expired and null is
        // returned, so the caller gets no token.
        val refreshToken = storageService.getString("key_refresh_token", "")
        if (refreshToken.isBlank()) {
            authExpiredNotifier()
            return null
        }
        return try {
            // Blocks the calling thread while tokenLock is held, so other failing requests wait
            // for this outcome before re-reading storage.
            val response = runBlocking {
                refreshTokenResponse(
                    authServiceProvider = serviceProvider,
                    refreshToken = refreshToken
                )
            }
            val payload = response.data
            // Success needs code 200, a payload and a non-blank access token. Any other result, or
            // an exception other than an unreachable server, clears the stored session.
            if (response.code == HTTP_OK && payload != null && payload.accessToken.isNotBlank()) {
                // The refresh token and profile fields are overwritten with whatever the payload
                // carries. Setting identity type 1 makes isStoredAuthenticated true again.
                storageService.putString("key_user_token", payload.accessToken)
                storageService.putString("key_refresh_token", payload.refreshToken)
                storageService.putString("key_user_id", payload.userId)
                storageService.putString("key_user_nickname", payload.nickname)
                storageService.putString("key_user_avatar_url", payload.avatarUrl)
                storageService.putInt("key_auth_identity_type", 1)
                payload.accessToken
            } else {
                authExpiredNotifier()
                null
            }
        } catch (exception: IOException) {
            // Offline: the session is kept and the interceptor fails the request instead.
            throw exception
        } catch (exception: Exception) {
            // Any other failure, such as a parsing error, is logged and then handled like a
            // rejected refresh.
            AppLogger.e("RepositoryTask", "refresh token failed", exception)
            authExpiredNotifier()
            null
        }
    }

    /**
     * 判断本地是否已存在可用的认证态。
     */
    private fun isStoredAuthenticated(): Boolean {
        val storageService = AppStorageService
        // Defaults to 0 when the key was never written or was cleared.
        val identityType = storageService.getInt(
            key = "key_auth_identity_type",
            defaultValue = 0
        )
        val token = storageService.getString("key_user_token", "")
        // Both are required: a token without identity type 1 counts only as leftover state in
        // hasStoredAuth.
        return identityType == 1 && token.isNotBlank()
    }

    /**
     * 判断本地是否还保留登录相关痕迹。
     */
    private fun hasStoredAuth(): Boolean {
        val storageService = AppStorageService
        val token = storageService.getString("key_user_token", "")
        val refreshToken = storageService.getString("key_refresh_token", "")
        val userId = storageService.getString("key_user_id", "")
        // Any one of the three non-blank values is enough to report a session expiry instead of
        // staying silent.
        return token.isNotBlank() || refreshToken.isNotBlank() || userId.isNotBlank()
    }

    /**
     * 统一清除本地登录态，避免 401 后继续携带无效凭证。
     */
    private fun clearStoredAuth() {
        val storageService = AppStorageService
        storageService.remove("key_user_token")
        storageService.remove("key_refresh_token")
        storageService.remove("key_user_id")
        storageService.remove("key_user_nickname")
        // The mobile key is cleared here, although refreshAccessToken never writes it.
        storageService.remove("key_user_mobile")
        storageService.remove("key_user_avatar_url")
        storageService.remove("key_auth_identity_type")
    }

    private companion object {
        /**
         * Compared against the code field inside the response body, not against the HTTP status.
         */
        const val HTTP_OK = 200
    }
}

/** 用 refreshToken 换取新的登录凭证。 */
private suspend fun refreshTokenResponse(
    authServiceProvider: () -> AuthApiService,
    refreshToken: String,
): BaseResponse<LoginVo> = authServiceProvider().refreshToken(RefreshTokenBo(refreshToken))
