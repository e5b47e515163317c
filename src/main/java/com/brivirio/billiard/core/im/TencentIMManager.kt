/*
 * Wraps the Tencent IM SDK singleton as one process-wide TencentImClient. initialize registers a
 * connection listener and a message listener, so no events appear on the shared flow until it
 * succeeds. The listeners turn SDK callbacks into TencentImEvent values. Login, logout, profile
 * and group calls turn SDK callbacks into suspending TencentImResult values. Each event is tagged
 * with an account id taken from three sources in turn: the SDK's login user, a login still in
 * progress, and the last successful login.
 */
package com.brivirio.billiard.core.im

import android.content.Context

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.brivirio.billiard.core.common.AppLogger

import kotlin.coroutines.resume

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine

object TencentIMManager : TencentImClient {
    private const val TAG = "TencentIMManager"

    /**
     * This is fetched again from getInstance on every access, not cached.
     */
    private val manager: V2TIMManager
        get() = V2TIMManager.getInstance()

    /**
     * Written only inside initialize's synchronized block; null means no successful initialization
     * is active.
     */
    @Volatile
    private var initializedAppId: Int? = null

    /**
     * tryEmit never suspends. With no subscribers, an event is dropped. If a subscriber falls more
     * than 32 events behind, tryEmit returns false and that event is lost.
     */
    private val _events = MutableSharedFlow<TencentImEvent>(extraBufferCapacity = 32)
    override val events: SharedFlow<TencentImEvent> = _events.asSharedFlow()

    /**
     * Set only by a successful login and cleared by a successful logout or a switch to another
     * appId; it is the last fallback for event account ids.
     */
    @Volatile
    private var lastLoginUserId: String = ""

    /**
     * Non-empty only while login is waiting on the SDK, so connection events raised during login
     * carry the new user id.
     */
    @Volatile
    private var pendingLoginUserId: String = ""

    private val sdkListener = object : V2TIMSDKListener() {
        override fun onConnecting() {
            _events.tryEmit(TencentImEvent.Connecting(accountId = eventAccountId()))
        }

        override fun onConnectSuccess() {
            _events.tryEmit(TencentImEvent.Connected(accountId = eventAccountId()))
        }

        override fun onConnectFailed(code: Int, error: String?) {
            // Only the code is logged and emitted; the SDK's error text is not passed on.
            AppLogger.w(TAG, "Tencent IM connection failed, code=$code")
            _events.tryEmit(
                TencentImEvent.ConnectionFailed(
                    accountId = eventAccountId(),
                    code = code
                )
            )
        }

        override fun onKickedOffline() {
            _events.tryEmit(TencentImEvent.KickedOffline(accountId = eventAccountId()))
        }

        override fun onUserSigExpired() {
            _events.tryEmit(TencentImEvent.UserSigExpired(accountId = eventAccountId()))
        }
    }

    /**
     * Only text messages with a non-blank message id, group id and text become events; any other
     * message is dropped.
     */
    private val advancedMessageListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(message: V2TIMMessage?) {
            // A null message also returns here, because null?.elemType is never the text type;
            // past this check the message is smart-cast to non-null.
            if (message?.elemType != V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                return
            }
            val messageId = message.msgID.orEmpty()
            val groupId = message.groupID.orEmpty()
            val text = message.textElem?.text.orEmpty()
            if (messageId.isBlank() || groupId.isBlank() || text.isBlank()) {
                return
            }
            _events.tryEmit(
                TencentImEvent.GroupTextMessage(
                    accountId = eventAccountId(),
                    messageId = messageId,
                    groupId = groupId,
                    senderId = message.sender.orEmpty(),
                    senderName = message.nameCard.orEmpty().ifBlank { message.nickName.orEmpty() },
                    senderAvatarUrl = message.faceUrl.orEmpty(),
                    content = text,
                    timestampSeconds = message.timestamp,
                    imSequence = message.seq
                )
            )
        }
    }

    override fun initialize(context: Context, appId: Int, debug: Boolean): Boolean {
        // Throws IllegalArgumentException for zero or negative ids before taking the lock.
        require(appId > 0) { "Tencent IM appId must be positive" }
        synchronized(this) {
            // Calling again with the same appId is a no-op that reports success without touching
            // the SDK.
            if (initializedAppId == appId) {
                return true
            }
            // When switching appId, the listeners are removed before unInitSDK and are added again
            // below only on success. A failed re-init therefore leaves no listeners registered and
            // initializedAppId null.
            if (initializedAppId != null) {
                V2TIMManager.getMessageManager().removeAdvancedMsgListener(advancedMessageListener)
                manager.removeIMSDKListener(sdkListener)
                manager.unInitSDK()
                lastLoginUserId = ""
                pendingLoginUserId = ""
            }

            val config = V2TIMSDKConfig().apply {
                logLevel = if (debug) 3 else 5
            }
            // The application context is passed, so the SDK never holds the caller's context, such
            // as an Activity.
            val success = manager.initSDK(context.applicationContext, appId, config)
            if (success) {
                manager.addIMSDKListener(sdkListener)
                V2TIMManager.getMessageManager().addAdvancedMsgListener(advancedMessageListener)
                initializedAppId = appId
                AppLogger.i(TAG, "Tencent IM SDK initialized")
            } else {
                initializedAppId = null
                AppLogger.e(TAG, "Tencent IM SDK initialization failed")
            }
            return success
        }
    }

    override fun loginStatus(): TencentImLoginStatus =
        when (manager.loginStatus) {
            V2TIMManager.V2TIM_STATUS_LOGINED -> TencentImLoginStatus.LoggedIn
            V2TIMManager.V2TIM_STATUS_LOGINING -> TencentImLoginStatus.LoggingIn
            else -> TencentImLoginStatus.LoggedOut
        }

    override fun loginUser(): String = manager.loginUser.orEmpty()

    override suspend fun login(userId: String, userSig: String): TencentImResult<Unit> {
        // The finally block clears this on success, failure or cancellation. A failed login leaves
        // lastLoginUserId at its previous value.
        pendingLoginUserId = userId
        try {
            val loginResult = callbackResult { callback ->
                manager.login(userId, userSig, callback)
            }
            if (loginResult is TencentImResult.Success) {
                lastLoginUserId = userId
            }
            return loginResult
        } finally {
            pendingLoginUserId = ""
        }
    }

    override suspend fun logout(): TencentImResult<Unit> {
        // Only LoggedOut returns early; a LoggingIn status still calls the SDK's logout.
        if (loginStatus() == TencentImLoginStatus.LoggedOut) {
            return TencentImResult.Success(Unit)
        }
        val logoutResult = callbackResult { callback -> manager.logout(callback) }
        // The ids are cleared only if logout succeeds, so events after a failed logout keep the
        // old account id.
        if (logoutResult is TencentImResult.Success) {
            lastLoginUserId = ""
            pendingLoginUserId = ""
        }
        return logoutResult
    }

    override suspend fun setSelfProfile(nickname: String, avatarUrl: String): TencentImResult<Unit> {
        // Blank arguments are never assigned, so only the non-blank fields are set on the object
        // passed to setSelfInfo.
        val userInfo = V2TIMUserFullInfo()
        if (nickname.isNotBlank()) {
            userInfo.nickname = nickname
        }
        if (avatarUrl.isNotBlank()) {
            userInfo.faceUrl = avatarUrl
        }
        return callbackResult { callback -> manager.setSelfInfo(userInfo, callback) }
    }

    override suspend fun joinGroup(groupId: String): TencentImResult<Unit> =
        callbackResult { callback -> manager.joinGroup(groupId, "", callback) }

    override suspend fun quitGroup(groupId: String): TencentImResult<Unit> {
        // A blank groupId counts as success without calling the SDK.
        if (groupId.isBlank()) {
            return TencentImResult.Success(Unit)
        }
        return callbackResult { callback -> manager.quitGroup(groupId, callback) }
    }

    /**
     * On success this resumes with the sent message's id, or an empty string if the SDK returns no
     * message. On error it resumes with the SDK code and description.
     */
    override suspend fun sendGroupText(groupId: String, content: String): TencentImResult<String> =
        suspendCancellableCoroutine { continuation ->
            manager.sendGroupTextMessage(
                content,
                groupId,
                V2TIMMessage.V2TIM_PRIORITY_NORMAL,
                object : V2TIMValueCallback<V2TIMMessage> {
                    override fun onSuccess(value: V2TIMMessage?) {
                        // After the first resume isActive is false, so a second callback or a
                        // callback after cancellation is ignored instead of resuming twice.
                        if (continuation.isActive) {
                            continuation.resume(TencentImResult.Success(value?.msgID.orEmpty()))
                        }
                    }

                    override fun onError(code: Int, description: String?) {
                        if (continuation.isActive) {
                            continuation.resume(
                                TencentImResult.Failure(code, description.orEmpty())
                            )
                        }
                    }
                }
            )
        }

    /**
     * Bridges the SDK's callback style to suspension. The block must hand the callback to exactly
     * one SDK call. Cancelling the coroutine ends the wait but does not cancel the SDK operation,
     * since no cancellation handler is registered.
     */
    private suspend fun callbackResult(block: (V2TIMCallback) -> Unit): TencentImResult<Unit> =
        suspendCancellableCoroutine { continuation ->
            block(object : V2TIMCallback {
                override fun onSuccess() {
                    if (continuation.isActive) {
                        continuation.resume(TencentImResult.Success(Unit))
                    }
                }

                override fun onError(code: Int, description: String?) {
                    if (continuation.isActive) {
                        continuation.resume(TencentImResult.Failure(code, description.orEmpty()))
                    }
                }
            })
        }

    // Prefers the SDK's login user, then a login in progress, then the last successful login.
    private fun eventAccountId(): String {
        val currentUserId = manager.loginUser.orEmpty()
        // For example, loginUser "", pending "u1" and last "u0" give "u1"; if all three are blank,
        // the result is "".
        return currentUserId.ifBlank { pendingLoginUserId }.ifBlank { lastLoginUserId }
    }
}
