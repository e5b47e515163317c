/*
 * Coordinates push for the app: start-up is gated on configuration and accepted privacy consent,
 * registration with the push client runs under a mutex with timed retries, and user and
 * registration-id binding is handed to a retrying controller. Client events are collected on a
 * main-thread scope and fan out to the click, message and revoke handlers. A click passes the
 * pending-click gate until the host is ready, then the deduplicator and route resolver before a
 * page opens. A page whose entry is unavailable is re-queued for the next host start.
 */
package com.brivirio.billiard.push

import android.content.Context
import android.os.SystemClock
import android.widget.Toast
import com.brivirio.billiard.R
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.ChatRoomRepository
import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.im.push.ImPushMessageCenter
import com.brivirio.billiard.core.im.push.ImPushMessageHandlingResult
import com.brivirio.billiard.core.im.push.PushEvent
import com.brivirio.billiard.core.im.push.PushPayloadWarning
import com.brivirio.billiard.core.im.push.PushRegistrationState
import com.brivirio.billiard.core.im.push.TencentPushClient
import com.brivirio.billiard.core.im.push.TencentPushResult
import com.brivirio.billiard.core.navigation.InAppMainPage
import com.brivirio.billiard.core.navigation.InAppPage
import com.brivirio.billiard.core.navigation.PageManager
import com.brivirio.billiard.core.navigation.PageOpenFailureReason
import com.brivirio.billiard.core.navigation.PageOpenResult
import com.brivirio.billiard.environment.AppEnvironmentManager
import dagger.Lazy
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

const val TIM_PUSH_REGISTRATION_ID_STORAGE_KEY = "key_tencent_push_registration_id"

/**
 * Each delay is awaited before its attempt, so retries fall about 1 s, 6 s and 36 s after
 * scheduling.
 */
val TENCENT_PUSH_RETRY_DELAYS_MS = longArrayOf(1_000L, 5_000L, 30_000L)

/**
 * Handed to UserPushBindingController as the waits between its binding retries.
 */
val USER_PUSH_BIND_RETRY_DELAYS_MS = longArrayOf(1_000L, 5_000L, 30_000L)

/**
 * Push starts only when the environment enables it and consent is exactly Accepted; Unknown or any
 * other decision blocks it.
 */
internal fun shouldInitializeTencentPush(
    isConfigured: Boolean,
    decision: PrivacyConsentDecision,
): Boolean = isConfigured && decision == PrivacyConsentDecision.Accepted

@Singleton
class PushCoordinator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val client: TencentPushClient,
    private val pageManager: PageManager,
    private val messageCenter: ImPushMessageCenter,
    private val chatRoomRepository: Lazy<ChatRoomRepository>,
    private val environmentManager: AppEnvironmentManager
) {
    /**
     * Read on every access, so an environment switch takes effect on the next call without
     * rebuilding this singleton.
     */
    private val environment get() = environmentManager.current
    /**
     * SupervisorJob keeps one failed child from cancelling the others; Main.immediate runs a
     * launch inline when already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Serialises registerOnce so the retry loop and foreground activations never register
     * concurrently.
     */
    private val registrationMutex = Mutex()
    /**
     * Event collection and startListening happen once for this singleton, however often start or
     * activateIfAccepted run.
     */
    private val started = AtomicBoolean(false)
    /**
     * Lets scheduleRetries skip launching a second loop while one is still active.
     */
    private var retryJob: Job? = null
    /**
     * Reads the registration state at bind time and calls back into the SDK and backend binders
     * defined below.
     */
    private val userBindingAction = PushUserBindingAction(
        registrationStateProvider = { client.registrationState.value },
        sdkBinder = ::bindLoggedInUserWithSdkOnce,
        backendBinder = ::bindRegistrationIdWithBackendOnce
    )
    private val userBindingController = UserPushBindingController(
        scope = scope,
        retryDelaysMillis = USER_PUSH_BIND_RETRY_DELAYS_MS,
        bindAction = userBindingAction::bind
    )
    private val pendingClickGate = PendingPushClickGate()
    /**
     * elapsedRealtime is monotonic, so wall-clock changes can't shrink or stretch the dedupe
     * window.
     */
    private val clickDeduplicator = PushClickDeduplicator(
        elapsedRealtime = { SystemClock.elapsedRealtime() }
    )

    fun start() {
        // Checked first so nothing, not even the channels, is created without consent.
        if (!shouldInitializeTencentPush(environment.timPushEnabled, privacyDecision())) return
        startAfterConsent()
    }

    private fun startAfterConsent() {
        // Runs on each call, ahead of the once-only guard, so channel creation is requested again
        // even after start-up.
        PushNotificationChannels.ensureCreated(context)
        if (!started.compareAndSet(false, true)) return
        ForegroundPushPresentationPolicy.applyTo(client)
        // UNDISPATCHED starts collecting on the calling thread right away, so the collector is in
        // place before startListening below can emit.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            client.events.collect { event ->
                when (event) {
                    is PushEvent.NotificationClicked -> handleNotificationClick(event.ext)
                    is PushEvent.MessageReceived -> handleOnlineMessage(event)
                    is PushEvent.MessageRevoked -> handleMessageRevoked(event.messageId)
                }
            }
        }
        client.startListening()
    }

    /**
     * Returns true when registered now or already; otherwise schedules background retries and
     * returns false, and also returns false when configuration or consent is missing.
     */
    suspend fun activateIfAccepted(): Boolean {
        if (!shouldInitializeTencentPush(environment.timPushEnabled, privacyDecision())) return false
        startAfterConsent()
        val registered = registerOnce()
        if (!registered) scheduleRetries()
        return registered
    }

    suspend fun bindLoggedInUser(sessionGeneration: Long) {
        if (!shouldInitializeTencentPush(environment.timPushEnabled, privacyDecision())) return
        // Passes the session generation to the controller, which owns the binding and its retries.
        userBindingController.onSessionConnected(sessionGeneration)
    }

    /**
     * Not gated on consent, so an invalidation reaches the controller even after consent is
     * withdrawn.
     */
    suspend fun invalidateLoggedInUserBinding(sessionGeneration: Long) {
        userBindingController.onSessionInvalidated(sessionGeneration)
    }

    fun onHostReady() {
        // A click buffered while the host was down is replayed first, then registration is
        // attempted in the background.
        pendingClickGate.onHostReady()?.let(::handlePendingClickAction)
        scope.launch { activateIfAccepted() }
    }

    fun onHostDestroyed() {
        // From now on, clicks are buffered and launch the host instead of being processed.
        pendingClickGate.onHostDestroyed()
    }

    fun onAppForeground() {
        if (!shouldInitializeTencentPush(environment.timPushEnabled, privacyDecision())) return
        ForegroundPushPresentationPolicy.applyTo(client)
        userBindingController.onAppForeground()
        // Returning to the foreground without a registration triggers another attempt;
        // registerOnce returns early if one completed meanwhile.
        if (client.registrationState.value !is PushRegistrationState.Registered) {
            scope.launch { activateIfAccepted() }
        }
    }

    /**
     * Returns false on SDK failure or exception so the binding action can report failure;
     * cancellation is rethrown so coroutine cancellation still propagates.
     */
    internal suspend fun bindLoggedInUserWithSdkOnce(): Boolean {
        return try {
            when (val result = client.bindLoggedInUser(context, environment.imAppId)) {
                is TencentPushResult.Success -> {
                    AppLogger.i(TAG, "TIMPush user binding succeeded")
                    true
                }

                is TencentPushResult.Failure -> {
                    AppLogger.w(TAG, "TIMPush user binding failed, code=${result.code}")
                    false
                }
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            AppLogger.w(TAG, "TIMPush user binding failed with SDK exception")
            false
        }
    }

    private suspend fun registerOnce(): Boolean {
        return registrationMutex.withLock {
            // Checked under the lock, so callers queued on the mutex return true once the first
            // succeeds instead of registering again.
            if (client.registrationState.value is PushRegistrationState.Registered) {
                return@withLock true
            }
            // Re-checked inside the lock because the environment is read live and may have changed
            // since the caller's gate.
            if (!environment.timPushEnabled) {
                AppLogger.w(TAG, "TIMPush registration skipped: controlled configuration is incomplete")
                return@withLock false
            }
            when (
                val result = client.register(
                    context = context,
                    sdkAppId = environment.imAppId,
                    pushKey = environment.timPushClientKey
                )
            ) {
                is TencentPushResult.Success -> {
                    ForegroundPushPresentationPolicy.applyTo(client)
                    // Stores the id returned by the client; if storageService is null, nothing is
                    // stored but registration still counts as successful.
                    RepositoryProvider.storageService?.putString(
                        "key_tencent_push_registration_id",
                        result.value
                    )
                    AppLogger.i(TAG, "TIMPush registration succeeded")
                    // Tells the binding controller a registration now exists, so a waiting user
                    // binding can proceed.
                    userBindingController.onRegistrationAvailable()
                    true
                }

                is TencentPushResult.Failure -> {
                    AppLogger.w(TAG, "TIMPush registration failed, code=${result.code}")
                    false
                }
            }
        }
    }

    private fun scheduleRetries() {
        if (!environment.timPushEnabled) return
        if (retryJob?.isActive == true) return
        // Runs on Default; registerOnce takes the mutex, so a retry can't overlap a foreground
        // attempt.
        retryJob = scope.launch(Dispatchers.Default) {
            TENCENT_PUSH_RETRY_DELAYS_MS.forEach { delayMs ->
                delay(delayMs)
                // Stops retrying if consent was withdrawn during the wait.
                if (privacyDecision() != PrivacyConsentDecision.Accepted) return@launch
                // Stops at the first success; once the last delay's attempt fails, this loop
                // schedules nothing more.
                if (registerOnce()) return@launch
            }
        }
    }

    internal fun handleNotificationClick(ext: String) {
        // Every click first passes the gate, which either defers it until the host is ready or
        // lets it through immediately.
        handlePendingClickAction(pendingClickGate.onClick(ext))
    }

    private fun handlePendingClickAction(action: PendingPushClickAction) {
        when (action) {
            is PendingPushClickAction.ProcessPayload -> processNotificationClick(action.ext)
            PendingPushClickAction.LaunchHost -> openPushHost()
        }
    }

    /**
     * Same contract as bindLoggedInUserWithSdkOnce: a repository failure or exception gives false,
     * and cancellation is rethrown.
     */
    internal suspend fun bindRegistrationIdWithBackendOnce(registrationId: String): Boolean {
        return try {
            // Lazy defers creating the repository until the first backend bind.
            when (chatRoomRepository.get().bindPushRegistrationId(registrationId)) {
                is AppResult.Success -> {
                    AppLogger.i(TAG, "TIMPush backend RegistrationID binding succeeded")
                    true
                }

                is AppResult.Failure -> {
                    AppLogger.w(TAG, "TIMPush backend RegistrationID binding failed")
                    false
                }
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            AppLogger.w(TAG, "TIMPush backend RegistrationID binding failed with exception")
            false
        }
    }

    private fun openPushHost() {
        // Target for clicks without a destination and for clicks arriving before the host is
        // ready: the NEWS main page.
        pageManager.open(context, InAppPage.Main(InAppMainPage.NEWS), OPEN_SOURCE)
    }

    internal fun handleOnlineMessage(event: PushEvent.MessageReceived) {
        // The message center decides acceptance; this method only logs, recording whether a biz id
        // exists rather than its value.
        when (val result = messageCenter.receive(event.message)) {
            is ImPushMessageHandlingResult.Rejected -> {
                AppLogger.w(
                    TAG,
                    "Rejected TIMPush online payload, reason=${result.reason.name.lowercase(Locale.ROOT)}"
                )
            }

            is ImPushMessageHandlingResult.Accepted -> {
                logPayloadWarnings(result.message.payload.messageType.code, result.message.warnings)
                AppLogger.i(
                    TAG,
                    "Accepted TIMPush online payload, messageId=${result.message.messageId}, " +
                        "messageType=${result.message.payload.messageType.code}, " +
                        "bizType=${result.message.payload.bizType.code}, " +
                        "hasBizId=${!result.message.payload.bizId.isNullOrBlank()}"
                )
            }
        }
    }

    internal fun handleMessageRevoked(messageId: String) {
        // The revoke result isn't inspected here; the event is logged either way.
        messageCenter.revoke(messageId)
        AppLogger.i(TAG, "Received TIMPush revoke event, messageId=$messageId")
    }

    private fun processNotificationClick(ext: String) {
        // Deduplication runs after the gate, so a payload replayed on host readiness is still
        // checked against the last accepted click.
        if (!clickDeduplicator.shouldProcess(ext)) return
        when (val resolution = PushClickRouteResolver.resolve(ext)) {
            is PushClickResolution.Destination -> {
                logPayloadWarnings(resolution.messageType, resolution.warnings)
                val result = pageManager.open(context, resolution.page, OPEN_SOURCE)
                // An unavailable entry re-queues the click for the next onHostReady and removes it
                // from the deduplicator, so the replay isn't dropped as a duplicate inside the
                // window. Other open failures are not retried.
                if (
                    result is PageOpenResult.Failed &&
                    result.reason == PageOpenFailureReason.ENTRY_UNAVAILABLE
                ) {
                    pendingClickGate.onHostUnavailable(ext)
                    clickDeduplicator.forget(ext)
                }
            }

            is PushClickResolution.OpenHost -> {
                // A message type exists only when the payload parsed; a blank payload goes
                // straight to the host with nothing to log.
                resolution.messageType?.let { messageType ->
                    logPayloadWarnings(messageType, resolution.warnings)
                }
                openPushHost()
            }

            is PushClickResolution.Invalid -> {
                // A parse failure logs its own reason in lowercase; a route-level rejection has no
                // reason and logs invalid_destination.
                val reason = resolution.reason?.name?.lowercase(Locale.ROOT) ?: "invalid_destination"
                AppLogger.w(TAG, "Rejected TIMPush payload, reason=$reason")
                showInvalidMessage()
            }
        }
    }

    private fun logPayloadWarnings(messageType: Int, warnings: Set<PushPayloadWarning>) {
        // Only EVENT_TYPE_MISMATCH is logged; any other warning in the set is ignored here.
        if (warnings.contains(PushPayloadWarning.EVENT_TYPE_MISMATCH)) {
            AppLogger.w(TAG, "TIMPush event type mismatch, messageType=$messageType")
        }
    }

    private fun showInvalidMessage() {
        AppToast.makeText(context, R.string.push_message_invalid, Toast.LENGTH_SHORT).show()
    }

    private fun privacyDecision(): PrivacyConsentDecision {
        // A missing consent store counts as Unknown, which blocks push start-up.
        return RepositoryProvider.privacyConsentStore?.decision() ?: PrivacyConsentDecision.Unknown
    }

    suspend fun unregisterForEnvironmentSwitch(): Boolean {
        // Cancelled first, even when push is disabled, so the loop can't register again during the
        // switch.
        retryJob?.cancel()
        // With push off there is nothing to unregister, so this reports success.
        if (!environment.timPushEnabled) return true
        return try {
            // Returns false on SDK failure or exception; cancellation is rethrown.
            when (val result = client.unregister()) {
                is TencentPushResult.Success -> true
                is TencentPushResult.Failure -> {
                    AppLogger.w(
                        TAG,
                        "TIMPush unregister before environment switch failed, code=${result.code}"
                    )
                    false
                }
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            AppLogger.w(TAG, "TIMPush unregister before environment switch failed with SDK exception")
            false
        }
    }

    private companion object {
        const val TAG = "PushCoordinator"
        /**
         * Source tag passed with every page this class opens.
         */
        const val OPEN_SOURCE = "tim_push"
    }
}
