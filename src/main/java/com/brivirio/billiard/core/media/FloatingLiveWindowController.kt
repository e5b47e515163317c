package com.brivirio.billiard.core.media

import android.app.Application
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.brivirio.billiard.core.ui.theme.BilliardTheme

/**
 * Shows the mini player in an app overlay window (TYPE_APPLICATION_OVERLAY) that outlives
 * activities. show replaces the content with the given session; hideViewOnly removes the view.
 */
internal class FloatingLiveWindowController(
    private val application: Application,
    private val onExpand: (FloatingLiveSession) -> Unit,
) {
    private val windowManager = application.getSystemService(WindowManager::class.java)!!
    private var view: ComposeView? = null
    private var owner: OverlayLifecycleOwner? = null
    private val density = application.resources.displayMetrics.density
    private val params = WindowManager.LayoutParams(
        (WIDTH_DP * density).toInt(),
        (HEIGHT_DP * density).toInt(),
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        PixelFormat.TRANSLUCENT,
    ).apply {
        gravity = Gravity.TOP or Gravity.START
        x = application.resources.displayMetrics.widthPixels - width - (MARGIN_DP * density).toInt()
        y = (TOP_DP * density).toInt()
    }

    fun show(session: FloatingLiveSession) {
        hideViewOnly()
        val lifecycleOwner = OverlayLifecycleOwner().apply {
            performRestore()
            handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        }
        val composeView = ComposeView(application).apply {
            setViewTreeLifecycleOwner(lifecycleOwner)
            setViewTreeSavedStateRegistryOwner(lifecycleOwner)
            setContent {
                BilliardTheme {
                    FloatingLiveMiniPlayerContent(
                        session = session,
                        onClose = { FloatingLiveWindow.dismiss() },
                        onExpand = { onExpand(session) },
                        onDrag = { dx, dy -> moveBy(dx, dy) },
                        onDragEnd = {},
                    )
                }
            }
        }
        windowManager.addView(composeView, params)
        lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        view = composeView
        owner = lifecycleOwner
    }

    /** Removes the window; the session in FloatingMediaSession is left to the caller. */
    fun hideViewOnly() {
        val current = view ?: return
        view = null
        owner?.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        owner = null
        runCatching { windowManager.removeView(current) }
    }

    private fun moveBy(dx: Float, dy: Float) {
        val current = view ?: return
        val metrics = application.resources.displayMetrics
        params.x = (params.x + dx.toInt()).coerceIn(0, (metrics.widthPixels - params.width).coerceAtLeast(0))
        params.y = (params.y + dy.toInt()).coerceIn(0, (metrics.heightPixels - params.height).coerceAtLeast(0))
        runCatching { windowManager.updateViewLayout(current, params) }
    }

    private companion object {
        const val WIDTH_DP = 192
        const val HEIGHT_DP = 108
        const val MARGIN_DP = 12
        const val TOP_DP = 120
    }
}
