/*
 * Keeps the process-wide state of audio-only background live playback and decides whether the
 * foreground service may start, while LiveAudioBackgroundService does the actual streaming. start
 * checks its inputs through decideStart, publishes the session to the StateFlow, then launches the
 * service, and sets the state back to null if the launch throws. The running service registers
 * itself with attachControl so play/pause broadcasts passed to handleSystemAction can reach the
 * player. It reports teardown through onServiceDestroyed, which clears both the control and the
 * session.
 */
package com.brivirio.billiard.core.media

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.brivirio.billiard.core.common.AppLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 赛事详情页"直播音频后台播放"全局状态持有者（单例）。
 *
 * 职责边界：
 * - 进程级单例，通过 [install] 注入 Application Context 与"点击通知回应用内详情"回调。
 * - 只做"状态 + 入口编排"，真正的拉流与通知展示全部由 [LiveAudioBackgroundService] 负责。
 * - 与 [FloatingMediaSession] 互斥：视频悬浮窗进行中时拒绝启动本服务。
 *
 * 状态流：
 * - `null`     —— 未在后台播放
 * - `LiveAudioSession` —— 当前正在后台播放的赛事（[LiveAudioSession.matchId] + [LiveAudioSession.liveUrl] + [LiveAudioSession.title]）
 */
object LiveAudioBackground {
    /**
     * Being a data class, two sessions with equal fields compare equal, but start's early return
     * compares only liveUrl.
     */
    data class LiveAudioSession(
        val matchId: String,
        val liveUrl: String,
        val title: String
    )

    private const val TAG = "LiveAudioBackground"
    /**
     * These strings are set as the broadcast actions on the service's notification PendingIntents
     * and matched again in handleSystemAction, so both sides must use these constants.
     */
    const val ACTION_OPEN = "com.brivirio.billiard.core.media.action.LIVE_AUDIO_OPEN"
    const val ACTION_PLAY_PAUSE = "com.brivirio.billiard.core.media.action.LIVE_AUDIO_PLAY_PAUSE"
    const val ACTION_STOP = "com.brivirio.billiard.core.media.action.LIVE_AUDIO_STOP"

    /**
     * The single source of truth, where null means inactive; it is written only by start, stop and
     * onServiceDestroyed.
     */
    private val _session = MutableStateFlow<LiveAudioSession?>(null)
    val session: StateFlow<LiveAudioSession?> = _session.asStateFlow()

    /**
     * Overwritten by install and by every start call; it is the default context for stop when no
     * context is passed.
     */
    private var appContext: Context? = null
    /**
     * Read only for ACTION_OPEN; without install, tapping the notification just stops playback.
     */
    private var onOpenDetail: ((LiveAudioSession) -> Unit)? = null
    /**
     * Null when no service instance is attached, and then ACTION_PLAY_PAUSE is silently ignored.
     */
    private var control: LiveAudioControl? = null

    /**
     * 启动期注入 Application Context（供 [stop] 默认使用）与"点击通知打开赛事详情"回调。
     */
    fun install(application: Application, onOpenDetail: (LiveAudioSession) -> Unit) {
        appContext = application.applicationContext
        this.onOpenDetail = onOpenDetail
    }

    /** 当前是否处于"仅音频后台播放"状态。 */
    fun isActive(): Boolean = _session.value != null

    /**
     * 校验是否允许启动仅音频后台播放。
     *
     * 不允许的场景：
     * - [liveUrl] 为空白：无法播放
     * - [FloatingMediaSession] 当前仍有活跃的悬浮窗会话。
     * - 用户在 Android 13+ 设备关闭了通知权限：前台通知无法展示。
     */
    internal fun decideStart(liveUrl: String, floatingWindowActive: Boolean, notificationsEnabled: Boolean): StartOutcome = when {
        // The order of checks decides which reason is reported: a blank URL with a floating window
        // also active yields NoUrl.
        liveUrl.isBlank() -> StartOutcome.NoUrl
        floatingWindowActive -> StartOutcome.FloatingWindowActive
        !notificationsEnabled -> StartOutcome.NoNotificationPermission
        else -> StartOutcome.Started
    }

    fun start(context: Context, matchId: String, liveUrl: String, title: String): StartOutcome {
        appContext = context.applicationContext
        val current = _session.value
        // A repeat call with the same non-blank URL returns Started without touching the service,
        // so a new title or matchId in that call is dropped and the first session stays.
        if (current != null && current.liveUrl == liveUrl && liveUrl.isNotBlank()) {
            return StartOutcome.Started
        }
        val outcome = decideStart(
            liveUrl = liveUrl,
            floatingWindowActive = FloatingMediaSession.hasActiveSession(),
            notificationsEnabled = notificationsEnabled(context)
        )
        if (outcome != StartOutcome.Started) {
            AppLogger.w(TAG, "start 拒绝: outcome=$outcome url=$liveUrl")
            return outcome
        }
        // The session is published before the service is launched so collectors see it at once;
        // the failure branch below undoes it.
        _session.value = LiveAudioSession(matchId = matchId, liveUrl = liveUrl, title = title)
        val intent = Intent(context, LiveAudioBackgroundService::class.java).apply {
            putExtra(LiveAudioBackgroundService.EXTRA_MATCH_ID, matchId)
            putExtra(LiveAudioBackgroundService.EXTRA_LIVE_URL, liveUrl)
            putExtra(LiveAudioBackgroundService.EXTRA_TITLE, title)
        }
        // Any exception from the launch is reported as NoNotificationPermission, whatever its
        // cause, and the session is cleared again.
        return runCatching {
            context.applicationContext.startForegroundService(intent)
        }.fold(
            onSuccess = { StartOutcome.Started },
            onFailure = { throwable ->
                AppLogger.e(TAG, "startForegroundService 失败", throwable)
                _session.value = null
                StartOutcome.NoNotificationPermission
            }
        )
    }

    /**
     * 主动结束后台播放并关闭前台服务。播放器由 Service 内部拥有，由 Service.onDestroy 收口；
     * 这里仅派发"停止服务"信号 + 把状态推到 null。
     */
    fun stop(context: Context? = appContext) {
        // The state is cleared even when no context is available, so isActive turns false before
        // the service has actually stopped; onServiceDestroyed later sets null again harmlessly.
        _session.value = null
        val safeContext = context ?: return
        // Exceptions from stopService are swallowed.
        runCatching {
            safeContext.applicationContext.stopService(
                Intent(safeContext, LiveAudioBackgroundService::class.java)
            )
        }
    }

    /**
     * 接收系统 Notification Broadcast 派发的 [ACTION_OPEN] / [ACTION_PLAY_PAUSE] / [ACTION_STOP]。
     *
     * 实际播放/暂停操作由 Service 实现的 [LiveAudioControl] 完成，因为播放器实例
     * 由 Service 拥有；这里仅做"信号分发"。
     */
    internal fun handleSystemAction(action: String?, context: Context) {
        when (action) {
            ACTION_OPEN -> {
                // The session is read before stop clears it; reading it afterwards would always
                // give null and the callback would never run.
                val session = _session.value
                stop(context)
                if (session != null) {
                    onOpenDetail?.invoke(session)
                }
            }
            ACTION_STOP -> stop(context)
            ACTION_PLAY_PAUSE -> control?.togglePlayPause()
        }
    }

    internal fun attachControl(control: LiveAudioControl) {
        this.control = control
    }

    internal fun detachControl(control: LiveAudioControl) {
        // The identity check keeps a destroyed old instance from detaching a newer service that
        // already attached itself.
        if (this.control === control) {
            this.control = null
        }
    }

    /**
     * Service 销毁时同步收口状态，避免 [LiveAudioBackground] 仍认为有 Session。
     */
    internal fun onServiceDestroyed(control: LiveAudioControl) {
        detachControl(control)
        // Also covers service shutdowns that did not go through stop, such as stopSelf on a blank
        // URL.
        _session.value = null
    }

    private fun notificationsEnabled(context: Context): Boolean {
        // Below Android 13 this returns true without asking the notification manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Started is also returned by the same-URL short circuit, and NoNotificationPermission by any
     * failed service launch.
     */
    enum class StartOutcome {
        Started,
        NoUrl,
        NoNotificationPermission,
        FloatingWindowActive
    }

    interface LiveAudioControl {
        fun togglePlayPause()
    }
}
