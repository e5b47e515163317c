/*
 * Wraps the Tencent push SDK's shared manager in a suspend-based client. register checks the local
 * config, attaches the one listener, then awaits two SDK callbacks (register, then read the
 * registration ID) and publishes progress through a state flow. The listener turns received,
 * revoked and clicked pushes into events on a buffered shared flow. When foreground notifications
 * are off, each received message also schedules a main-thread sweep that cancels the matching
 * system notification; the sweep needs the context stored by register or bindLoggedInUser.
 */
package com.brivirio.billiard.core.im.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tencent.qcloud.tim.push.TIMPushCallback
import com.tencent.qcloud.tim.push.TIMPushListener
import com.tencent.qcloud.tim.push.TIMPushManager
import com.tencent.qcloud.tim.push.TIMPushMessage
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton // 唯一推送客户端实例，统一协调腾讯推送 SDK 的注册、事件与通知表现。
class DefaultTencentPushClient @Inject constructor() : TencentPushClient {

    // 保存应用级上下文，供通知清理等异步逻辑复用。
    @Volatile
    private var applicationContext: Context? = null
    // 保证 SDK 监听器只注册一次，避免重复回调。
    private val listening = AtomicBoolean(false)

    // 对外暴露推送注册状态。
    private val _registrationState = MutableStateFlow<PushRegistrationState>(PushRegistrationState.Idle)
    /**
     * Only this class writes the state: Idle to Registering to Registered or Failed, and back to
     * Idle after a successful unregister.
     */
    override val registrationState: StateFlow<PushRegistrationState> = _registrationState.asStateFlow()

    // 将 SDK 原始回调转换为统一事件流。
    private val _events = MutableSharedFlow<PushEvent>(extraBufferCapacity = 32)
    /**
     * There is no replay, so collectors see only events emitted after they subscribe; once 32
     * events are buffered for a slow collector, tryEmit returns false and the event is lost.
     */
    override val events: SharedFlow<PushEvent> = _events.asSharedFlow()

    // 前台通知清理在主线程延迟执行。
    private val mainHandler = Handler(Looper.getMainLooper())
    // 默认允许前台展示系统通知。
    @Volatile
    private var foregroundNotificationsEnabled = true

    /**
     * Looked up on every access rather than cached.
     */
    private val manager: TIMPushManager
        get() = TIMPushManager.getInstance()

    private val listener = object : TIMPushListener {
        override fun onRecvPushMessage(pushMessage: TIMPushMessage?) {
            // A null message is ignored and nothing is emitted.
            val message = pushMessage ?: return
            // Taken before the sweep is scheduled so the sweep can compare notification post times
            // with the moment of receipt.
            val receivedAtMillis = System.currentTimeMillis()
            // 前台通知关闭时，禁止 SDK 在前台展示通知，并清理已展示的同内容通知。
            if (!foregroundNotificationsEnabled) {
                // Sets the SDK flag again on each message, in addition to the call in
                // setForegroundNotificationsEnabled.
                manager.disablePostNotificationInForeground(true)
                scheduleForegroundNotificationSuppression(
                    pushMessage = message,
                    receivedAtMillis = receivedAtMillis,
                )
            }
            // Null SDK fields become empty strings, so collectors never see nulls; the result of
            // tryEmit is not checked.
            _events.tryEmit(
                PushEvent.MessageReceived(
                    TencentPushMessage(
                        messageId = message.messageID.orEmpty(),
                        title = message.title.orEmpty(),
                        description = message.desc.orEmpty(),
                        ext = message.ext.orEmpty(),
                    ),
                ),
            )
        }

        override fun onRevokePushMessage(messageId: String?) {
            // Null or whitespace-only ids are dropped; for example " abc " is emitted as "abc".
            val id = messageId?.trim().orEmpty()
            if (id.isNotEmpty()) {
                _events.tryEmit(PushEvent.MessageRevoked(id))
            }
        }

        override fun onNotificationClicked(extra: String?) {
            // A null extra is emitted as an empty string.
            _events.tryEmit(PushEvent.NotificationClicked(extra.orEmpty()))
        }
    }

    override fun startListening() {
        // compareAndSet makes repeated or concurrent calls add the listener only once.
        if (listening.compareAndSet(false, true)) {
            manager.addPushListener(listener)
        }
    }

    override fun setForegroundNotificationsEnabled(enabled: Boolean) {
        // The volatile field is read by the listener on SDK callback threads; the SDK flag takes
        // the inverse, so enabled=false turns off foreground posting.
        foregroundNotificationsEnabled = enabled
        manager.disablePostNotificationInForeground(!enabled)
    }

    override suspend fun register(context: Context, sdkAppId: Int, pushKey: String): TencentPushResult<String> {
        // Stored even when validation fails, so a later sweep has a context.
        applicationContext = context.applicationContext
        // For example, sdkAppId 0 or a pushKey of "  " fails at once with -10001 and never reaches
        // the SDK.
        if (sdkAppId <= 0 || pushKey.isBlank()) {
            _registrationState.value = PushRegistrationState.Failed(ERROR_INVALID_LOCAL_CONFIG)
            return TencentPushResult.Failure(
                code = ERROR_INVALID_LOCAL_CONFIG,
                description = "invalid local config",
            )
        }
        // The listener is attached before registering so messages that arrive right after
        // registration are caught.
        startListening()
        _registrationState.value = PushRegistrationState.Registering
        // Suspends until the SDK answers; the success payload is not used, only whether the call
        // failed.
        val registerResult = awaitCallback<String> { callback ->
            manager.registerPush(context.applicationContext, sdkAppId, pushKey, callback)
        }
        if (registerResult is TencentPushResult.Failure) {
            _registrationState.value = PushRegistrationState.Failed(registerResult.code)
            return registerResult
        }
        // Runs only after registerPush has succeeded.
        val registrationIdResult = awaitCallback<String> { callback ->
            manager.getRegistrationID(callback)
        }
        return when (registrationIdResult) {
            is TencentPushResult.Failure -> {
                _registrationState.value = PushRegistrationState.Failed(registrationIdResult.code)
                registrationIdResult
            }
            is TencentPushResult.Success -> {
                // Trimmed, so an ID of only whitespace counts as empty and becomes failure -10002.
                val registrationId = registrationIdResult.value.trim()
                if (registrationId.isEmpty()) {
                    val emptyResult = TencentPushResult.Failure(
                        code = ERROR_EMPTY_REGISTRATION_ID,
                        description = "empty registration id",
                    )
                    _registrationState.value = PushRegistrationState.Failed(emptyResult.code)
                    emptyResult
                } else {
                    _registrationState.value = PushRegistrationState.Registered(registrationId)
                    TencentPushResult.Success(registrationId)
                }
            }
        }
    }

    /**
     * Runs registerPush again with a null key to bind the logged-in user; unlike register, it
     * never changes registrationState, and its config check covers only sdkAppId.
     */
    override suspend fun bindLoggedInUser(context: Context, sdkAppId: Int): TencentPushResult<Unit> {
        applicationContext = context.applicationContext
        if (sdkAppId <= 0) {
            return TencentPushResult.Failure(
                code = ERROR_INVALID_LOCAL_CONFIG,
                description = "invalid local config",
            )
        }
        startListening()
        // Typed Any? because the payload is thrown away.
        val bindResult = awaitCallback<Any?> { callback ->
            // 不传推送密钥重新注册，绑定当前登录用户。
            manager.registerPush(context.applicationContext, sdkAppId, null, callback)
        }
        return when (bindResult) {
            is TencentPushResult.Success -> TencentPushResult.Success(Unit)
            is TencentPushResult.Failure -> bindResult
        }
    }

    /**
     * Only success resets the state to Idle; a failure leaves the previous state in place.
     */
    override suspend fun unregister(): TencentPushResult<Unit> {
        val result = awaitCallback<Any?> { callback ->
            manager.unRegisterPush(callback)
        }
        return when (result) {
            is TencentPushResult.Success -> {
                _registrationState.value = PushRegistrationState.Idle
                TencentPushResult.Success(Unit)
            }
            is TencentPushResult.Failure -> result
        }
    }

    /**
     * Turns one SDK callback into a suspend call. block must hand the callback to an SDK call; the
     * first of onSuccess or onError resumes the caller, and the isActive checks ignore later calls
     * or calls after cancellation. No cancellation handler is set, so cancelling the caller does
     * not stop the SDK request.
     */
    private suspend fun <T> awaitCallback(block: (TIMPushCallback<T>) -> Unit): TencentPushResult<T> {
        return suspendCancellableCoroutine { continuation ->
            block(
                object : TIMPushCallback<T>() {
                    override fun onSuccess(data: T) {
                        if (continuation.isActive) {
                            continuation.resume(TencentPushResult.Success(data))
                        }
                    }

                    override fun onError(code: Int, desc: String?, data: T) {
                        if (continuation.isActive) {
                            // A null description becomes an empty string.
                            continuation.resume(TencentPushResult.Failure(code = code, description = desc.orEmpty()))
                        }
                    }
                },
            )
        }
    }

    // 在短窗口内识别刚收到的同内容系统通知并主动移除。
    private fun scheduleForegroundNotificationSuppression(
        pushMessage: TIMPushMessage,
        receivedAtMillis: Long,
    ) {
        // If neither register nor bindLoggedInUser has stored a context yet, no sweep is
        // scheduled.
        val context = applicationContext ?: return
        // The 100 ms delay lets the notification the SDK posts show up in activeNotifications
        // before matching.
        mainHandler.postDelayed(
            {
                val notificationManager = context.getSystemService(NotificationManager::class.java) ?: return@postDelayed
                // activeNotifications lists only this app's notifications; each match is cancelled
                // by its tag and id.
                notificationManager.activeNotifications
                    .filter { statusBarNotification ->
                        val extras = statusBarNotification.notification.extras
                        shouldCancelForegroundNotification(
                            postTimeMillis = statusBarNotification.postTime,
                            receivedAtMillis = receivedAtMillis,
                            notificationTitle = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty(),
                            notificationText = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString().orEmpty(),
                            messageTitle = pushMessage.title.orEmpty(),
                            messageDescription = pushMessage.desc.orEmpty(),
                        )
                    }
                    .forEach { statusBarNotification ->
                        // 只移除与当前推送内容一致且刚发布的通知。
                        notificationManager.cancel(statusBarNotification.tag, statusBarNotification.id)
                    }
            },
            FOREGROUND_NOTIFICATION_SUPPRESSION_DELAY_MS,
        )
    }

    private companion object {
        /**
         * Local codes, used in Failure and PushRegistrationState.Failed when this class's own
         * checks fail.
         */
        private const val ERROR_INVALID_LOCAL_CONFIG = -10_001
        private const val ERROR_EMPTY_REGISTRATION_ID = -10_002
        // 稍作等待，让系统通知发布后再清理。
        private const val FOREGROUND_NOTIFICATION_SUPPRESSION_DELAY_MS = 100L
    }
}
