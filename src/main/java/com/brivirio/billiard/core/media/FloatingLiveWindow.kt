/*
 * App-wide entry point for the floating player. install keeps the application and builds the
 * controller. start, suspendForDetail, resumeAfterDetail and dismiss then move
 * FloatingMediaSession's phase and show or hide the controller's view to match. Each of these runs
 * its work on the main thread, at once when already there and otherwise posted through
 * mainHandler. start does nothing before install or without overlay permission.
 */
package com.brivirio.billiard.core.media

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

/** 应用级悬浮直播窗：Activity 跳转后仍保持 */
object FloatingLiveWindow {
    private var app: Application? = null
    private var controller: FloatingLiveWindowController? = null
    private var onExpand: ((FloatingLiveSession) -> Unit)? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun install(application: Application, onExpand: (FloatingLiveSession) -> Unit) {
        app = application
        this.onExpand = onExpand
        controller = FloatingLiveWindowController(application, onExpand)
    }

    fun isInstalled(): Boolean = controller != null

    fun start(session: FloatingLiveSession) {
        val ctrl = controller ?: return
        val application = app ?: return
        // The permission check runs on the caller's thread, before any posting.
        if (!OverlayPermission.canDrawOverlays(application)) return
        runOnMain {
            // Background audio is stopped before the session is marked playing and shown.
            LiveAudioBackground.stop(application)
            FloatingMediaSession.setPlaying(session)
            ctrl.show(session)
        }
    }

    /** 进入直播/回放详情：仅隐藏窗体，保留会话 */
    fun suspendForDetail() {
        runOnMain {
            // An Idle session is left alone; otherwise each call deepens the suspension.
            if (!FloatingMediaSession.hasActiveSession()) return@runOnMain
            FloatingMediaSession.setSuspended()
            controller?.hideViewOnly()
        }
    }

    /** @param matchId 非空时刷新详情页切换的媒体源 */
    fun resumeAfterDetail(
        matchId: String? = null,
        liveUrl: String? = null,
        title: String? = null,
        kind: FloatingMediaKind? = null,
        playbackRate: Float? = null,
        positionMs: Long? = null,
    ) {
        runOnMain {
            // Null while an outer detail still holds a suspension, so the view stays hidden.
            val session = FloatingMediaSession.resumeAfterDetail(
                matchId, liveUrl, title, kind, playbackRate, positionMs,
            ) ?: return@runOnMain
            LiveAudioBackground.stop(app)
            controller?.show(session)
        }
    }

    /** 完全关闭悬浮窗与会话 */
    fun dismiss() {
        runOnMain {
            controller?.hideViewOnly()
            FloatingMediaSession.clear()
        }
    }

    fun canDrawOverlays(context: Context): Boolean = OverlayPermission.canDrawOverlays(context)

    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }
}
