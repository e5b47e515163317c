/*
 * Validates, enriches and forwards analytics events and page and app lifecycle signals to a
 * delivery object, doing nothing until the runtime reports itself initialized. The map-based track
 * merges common properties, the current page id, the session id, the wall-clock time and the
 * caller's fields. It then filters them against a whitelist, checks the event contract's required
 * keys and hands the result to delivery, logging any failure. appForeground and appBackground
 * share lock-guarded state that decides when a new session id is drawn and when app_launch is
 * sent. The page session tracker receives the init check, a track reference and the monotonic
 * clock, and it is notified when initialization completes.
 */
package com.brivirio.billiard.core.analytics

import android.content.Context
import android.os.SystemClock
import com.brivirio.billiard.core.common.AppLogger
import java.util.UUID

/**
 * 友盟事件埋点实现。
 *
 * 设计要点：
 * 1. 公共字段由 [CommonPropsProvider] 注入，page_id / session_id / event_time 由 tracker
 *    自动补齐——调用方只需要传业务专属字段。
 * 2. 友盟未初始化时 [track] 直接静默丢弃，避免在 init 完成前产生误报。
 * 3. 未在 [UmengEventContracts] 中声明的事件、缺少必填字段的事件都会被丢弃。
 */
class UmengAnalyticsTracker(
    private val runtime: UmengRuntime,
    private val delivery: UmengAnalyticsDelivery,
    private val commonPropsProvider: CommonPropsProvider,
    private val reportLaunchOnEveryForeground: Boolean,
    private val sessionIdFactory: () -> String,
    private val wallClock: () -> Long,
    elapsedRealtime: () -> Long,
) : UmengTrackDelegate, AnalyticsTracker {

    /**
     * Production wiring: Android delivery, a random UUID per session, System.currentTimeMillis for
     * event_time and SystemClock.elapsedRealtime for the page tracker.
     */
    constructor(
        context: Context,
        runtime: UmengRuntime,
        commonPropsProvider: CommonPropsProvider,
        reportLaunchOnEveryForeground: Boolean = true,
    ) : this(
        runtime = runtime,
        delivery = AndroidUmengAnalyticsDelivery(context),
        commonPropsProvider = commonPropsProvider,
        reportLaunchOnEveryForeground = reportLaunchOnEveryForeground,
        sessionIdFactory = { UUID.randomUUID().toString() },
        wallClock = System::currentTimeMillis,
        elapsedRealtime = SystemClock::elapsedRealtime,
    )

    /**
     * Guards sessionId, launchReported and isBackground. isBackground starts true, so the very
     * first appForeground counts as a return from background.
     */
    private val sessionLock = Any()
    private var sessionId: String = sessionIdFactory()

    /** 是否已上报过 app_launch。 */
    private var launchReported: Boolean = false

    /** 前台→后台后设为 true，下一次回到前台时开启新会话。 */
    private var isBackground: Boolean = true

    /**
     * The page tracker uses the runtime's init check as a gate and this class's track as its event
     * sink.
     */
    private val pageSessionTracker = PageSessionTracker(
        runtime::isInitialized,
        ::track,
        elapsedRealtime,
    )

    init {
        // Lets the page tracker react once the runtime finishes initializing, since events before
        // that are dropped.
        runtime.addInitializedListener(pageSessionTracker::onInitialized)
    }

    /**
     * 上报埋点事件。
     *
     * @param eventId 事件 ID，需已在 [UmengEventContracts] 中声明
     * @param properties 仅传当前事件关心的业务字段，公共上下文字段（page_id 等）由 tracker 自动补齐
     */
    override fun track(eventId: String, properties: Map<String, Any?>) {
        if (!runtime.isInitialized()) return

        // Unknown event ids are dropped silently, without a log line.
        val contract = UmengEventContracts.BY_ID[eventId] ?: return

        // Later puts win, so caller properties override both the common fields and the automatic
        // ones; a caller passing page_id replaces the tracker's value.
        val merged = buildMap<String, Any?> {
            putAll(commonPropsProvider.current())
            put("page_id", pageSessionTracker.currentPageId())
            put("session_id", currentSessionId())
            put("event_time", wallClock())
            putAll(properties)
        }
        // Sanitizing runs before the required check, so a required key that is not whitelisted or
        // has an unsupported type counts as missing.
        val safeProperties = sanitizeProperties(merged)

        val missingRequired = contract.requiredProperties.filter { key ->
            val value = safeProperties[key]
            // A value of "  " fails the check just like null.
            value == null || (value is String && value.isBlank())
        }
        if (missingRequired.isNotEmpty()) {
            // Only the key names are logged, never the values.
            AppLogger.w(TAG, "Drop Umeng event with missing required properties: $eventId keys=${safeProperties.keys}")
            return
        }

        runCatching {
            delivery.track(eventId, safeProperties)
        }.onFailure { throwable ->
            AppLogger.e(TAG, "Umeng event delivery failed: event=$eventId, type=${throwable.safeType()}")
        }
    }

    override fun pageEntered(
        pageId: String,
        sourcePage: String?,
        targetId: String?,
    ) {
        pageSessionTracker.enter(pageId, sourcePage, targetId)
    }

    override fun pageExited(pageId: String) {
        pageSessionTracker.exit(pageId)
    }

    override fun onPageStart(pageName: String): Boolean {
        if (!runtime.isInitialized()) return false
        // Whitespace-only names are rejected, and the trimmed name is what delivery receives.
        val candidate = pageName.trim()
        if (candidate.isEmpty()) {
            return false
        }
        // Returns true only when delivery did not throw.
        return runCatching {
            delivery.onPageStart(candidate)
            true
        }.getOrElse { throwable ->
            AppLogger.e(TAG, "Umeng page start failed: type=${throwable.safeType()}")
            false
        }
    }

    override fun onPageEnd(pageName: String) {
        if (!runtime.isInitialized()) return
        val candidate = pageName.trim()
        if (candidate.isEmpty()) {
            return
        }
        runCatching {
            delivery.onPageEnd(candidate)
        }.onFailure { throwable ->
            AppLogger.e(TAG, "Umeng page end failed: type=${throwable.safeType()}")
        }
    }

    /** 当前页面 session 所属的 page_id。 */
    override fun currentPageId(): String? = pageSessionTracker.currentPageId()

    /**
     * 回到前台。
     *
     * 仅在从后台切回时生效：开启新的 [sessionId]；首次回到前台或
     * [reportLaunchOnEveryForeground] 为 true 时上报 app_launch。
     */
    override fun appForeground() {
        // Only the decision is made under the lock; app_launch is sent after the lock is released,
        // so delivery never runs while holding sessionLock.
        val shouldReport = synchronized(sessionLock) {
            // This non-local return exits appForeground, so repeated foreground calls without a
            // background in between do nothing.
            if (!isBackground) return
            isBackground = false
            sessionId = sessionIdFactory()
            // With reportLaunchOnEveryForeground false, the first foreground reports and later
            // ones only rotate the session id.
            if (!launchReported || reportLaunchOnEveryForeground) {
                launchReported = true
                return@synchronized true
            }
            launchReported = true
            false
        }
        if (shouldReport) {
            // If the runtime is not initialized yet, this event is dropped and is not retried,
            // because launchReported is already true.
            track("app_launch", emptyMap())
        }
    }

    /**
     * 切到后台。
     *
     * 只标记切到后台，供下次 [appForeground] 把下一次回到前台识别为新会话。
     */
    override fun appBackground() {
        synchronized(sessionLock) {
            isBackground = true
        }
    }

    /** Generic events go to Umeng under their id, with their properties as given. */
    override fun track(event: AnalyticsEvent) {
        // This overload bypasses the contract check, the common fields and sanitizing.
        if (!runtime.isInitialized()) return
        runCatching { delivery.track(event.name.id, event.properties) }
            .onFailure { AppLogger.e(TAG, "Umeng event delivery failed: event=${event.name.id}, type=${it.safeType()}") }
    }

    override fun startPage(page: AnalyticsPage) {
        onPageStart(page.value)
    }

    override fun endPage(page: AnalyticsPage) = onPageEnd(page.value)

    override fun signIn(userId: String, provider: String?) {
        // A blank provider is passed as null. Failures here are swallowed without logging.
        if (runtime.isInitialized()) runCatching { delivery.signIn(userId, provider?.takeIf { it.isNotBlank() }) }
    }

    override fun signOff() {
        if (runtime.isInitialized()) runCatching { delivery.signOff() }
    }

    private fun currentSessionId(): String = synchronized(sessionLock) { sessionId }

    companion object {
        private const val TAG = "UmengAnalytics"

        /** 所有事件共享的固定 property key 白名单（公共字段 + 业务字段）。 */
        private val ALLOWED_PROPERTIES: Set<String> = UmengProps.COMMON_PROPERTIES +
            UmengEventContracts.ALL.flatMap { it.properties }.toSet()

        /** 丢弃未注册字段、空值和不支持的类型，字符串截断到 256 个字符。 */
        fun sanitizeProperties(properties: Map<String, Any?>): Map<String, Any> =
            properties.mapNotNull { (key, value) ->
                if (key !in ALLOWED_PROPERTIES || value == null) return@mapNotNull null
                // A 300-character string keeps its first 256 characters. Other types
                // are dropped.
                when (value) {
                    is String -> key to value.take(256)
                    is Int, is Long, is Float, is Double, is Boolean -> key to value
                    else -> null
                }
            }.toMap()
    }
}

/**
 * Converts sanitized values to strings for the SDK: Boolean becomes "true"/"false", numbers use
 * toString (3.5 becomes "3.5"), and all results are capped at 256 characters.
 */
fun Map<String, Any>.toUmengSdkProperties(): Map<String, String> = mapValues { (_, value) ->
    when (value) {
        is String -> value.take(256)
        is Boolean -> if (value) "true" else "false"
        else -> value.toString().take(256)
    }
}

