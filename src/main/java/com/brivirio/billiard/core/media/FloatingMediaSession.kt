/*
 * Holds the floating player's session and phase as StateFlows for observers. setPlaying starts a
 * fresh session at depth zero. Each setSuspended raises the depth, and each resumeAfterDetail
 * lowers it and merges overrides, returning to Playing only at depth zero. clear resets everything
 * to Idle.
 */
package com.brivirio.billiard.core.media

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 悬浮直播窗口生命周期：Application 级单例，独立于首页/详情 Compose 树 */
object FloatingMediaSession {
    private val _session = MutableStateFlow<FloatingLiveSession?>(null)
    val session: StateFlow<FloatingLiveSession?> = _session.asStateFlow()

    private val _phase = MutableStateFlow(FloatingPhase.Idle)
    val phase: StateFlow<FloatingPhase> = _phase.asStateFlow()

    /** 嵌套详情等待时递增，避免详情 A→B 重叠时过早关闭 */
    private var suspendDepth = 0

    fun current(): FloatingLiveSession? = _session.value

    fun phase(): FloatingPhase = _phase.value

    fun isPlaying(): Boolean = _phase.value == FloatingPhase.Playing

    fun isSuspendedForDetail(): Boolean = _phase.value == FloatingPhase.SuspendedForDetail

    /** 播放中或已隐藏等待恢复时均视为有活跃会话 */
    fun hasActiveSession(): Boolean =
        _phase.value == FloatingPhase.Playing || _phase.value == FloatingPhase.SuspendedForDetail

    internal fun setPlaying(live: FloatingLiveSession) {
        _session.value = live
        suspendDepth = 0
        _phase.value = FloatingPhase.Playing
    }

    internal fun setSuspended() {
        if (_session.value == null) return
        // Suspending from Idle is ignored, so no later resume can reopen a cleared window.
        if (_phase.value != FloatingPhase.Playing && _phase.value != FloatingPhase.SuspendedForDetail) return
        suspendDepth++
        _phase.value = FloatingPhase.SuspendedForDetail
    }

    internal fun resumeAfterDetail(
        matchId: String? = null,
        liveUrl: String? = null,
        title: String? = null,
        kind: FloatingMediaKind? = null,
        playbackRate: Float? = null,
        positionMs: Long? = null,
    ): FloatingLiveSession? {
        if (_phase.value != FloatingPhase.SuspendedForDetail) return null
        val base = _session.value ?: return null
        val url = liveUrl?.trim()?.takeIf { it.isNotBlank() } ?: base.liveUrl
        // Null, blank or out-of-range overrides keep the base value: a rate of 0 keeps 1.5, a
        // position of -1 keeps the old position, and the URL is trimmed first.
        val next = base.copy(
            matchId = matchId?.takeIf { it.isNotBlank() } ?: base.matchId,
            liveUrl = url,
            title = title?.takeIf { it.isNotBlank() } ?: base.title,
            kind = kind ?: base.kind,
            playbackRate = playbackRate?.takeIf { it > 0f } ?: base.playbackRate,
            positionMs = positionMs?.takeIf { it >= 0L } ?: base.positionMs,
        )
        // Overrides are stored even when the depth stays above zero.
        _session.value = next
        suspendDepth = (suspendDepth - 1).coerceAtLeast(0)
        // Details A then B give depth 2; the first resume drops it to 1 and returns null, and the
        // second reaches 0 and plays.
        if (suspendDepth > 0) return null
        _phase.value = FloatingPhase.Playing
        return next
    }

    fun clear() {
        _session.value = null
        suspendDepth = 0
        _phase.value = FloatingPhase.Idle
    }
}
