package com.brivirio.billiard.core.im.push

import android.content.Context
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 腾讯推送客户端。
 */
interface TencentPushClient {

    /** 当前注册状态。 */
    val registrationState: StateFlow<PushRegistrationState>

    /** 推送事件流。 */
    val events: SharedFlow<PushEvent>

    /** 注册推送。 */
    suspend fun register(context: Context, sdkAppId: Int, pushKey: String): TencentPushResult<String>

    /** 绑定已登录用户。 */
    suspend fun bindLoggedInUser(context: Context, sdkAppId: Int): TencentPushResult<Unit>

    /** 注销推送。 */
    suspend fun unregister(): TencentPushResult<Unit>

    /** 开始监听事件。 */
    fun startListening()

    /** 设置前台是否展示通知。 */
    fun setForegroundNotificationsEnabled(enabled: Boolean)
}
