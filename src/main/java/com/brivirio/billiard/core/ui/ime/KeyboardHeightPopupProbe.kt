/*
 * Measures the soft keyboard height with an invisible popup window that is 1 px wide and full
 * height, and that resizes when the IME appears. start() adds a global layout listener, then shows
 * the popup on a later frame. Each layout pass runs dispatchHeight(), which takes the largest of
 * two signals that clear a noise floor: how much the probe shrank, or the visible frame gap minus
 * the navigation bar. The result goes to onHeightChanged. stop() removes the listener, dismisses
 * the popup and reports 0.
 */
package com.brivirio.billiard.core.ui.ime

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * 用独立 [PopupWindow] 作为无界面探针，测量软键盘占用的高度（已扣除底部导航栏 inset）。
 */
class KeyboardHeightPopupProbe(
    private val activity: Activity,
    private val onHeightChanged: (Int) -> Unit,
) {
    private val popupView = FrameLayout(activity).apply {
        layoutParams = ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundColor(0)
    }
    /**
     * With INPUT_METHOD_NEEDED and ADJUST_RESIZE, the popup window shrinks when the keyboard
     * shows. Being non-focusable and non-touchable, it never takes input from the activity.
     */
    private val popup = PopupWindow(activity).apply {
        contentView = popupView
        width = 1
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(0))
        isFocusable = false
        isTouchable = false
        isOutsideTouchable = false
        isClippingEnabled = false
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    }

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        dispatchHeight()
    }

    /**
     * Tallest probe height seen since start(), taken as the height with no keyboard. It is reset
     * to 0 on start and stop.
     */
    private var baselineHeightPx: Int = 0

    private var started = false

    /** 挂载探针；探针已显示时不重复挂载 */
    fun start() {
        val anchor = activity.window?.decorView ?: return
        if (popup.isShowing) return
        baselineHeightPx = 0
        started = true
        val observer = popupView.viewTreeObserver
        observer.addOnGlobalLayoutListener(layoutListener)
        // Showing is deferred to a posted task. stop() may run before the task does, so `started`
        // and the activity state are checked again.
        anchor.post {
            if (started && !activity.isFinishing && !activity.isDestroyed && !popup.isShowing) {
                runCatching {
                    popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)
                    dispatchHeight()
                }
            }
        }
    }

    /** 卸载探针并移除监听 */
    fun stop() {
        started = false
        val observer = popupView.viewTreeObserver
        observer.removeOnGlobalLayoutListener(layoutListener)
        runCatching {
            if (popup.isShowing) {
                popup.dismiss()
            }
        }
        baselineHeightPx = 0
        onHeightChanged(0)
    }

    private fun dispatchHeight() {
        val probeHeight = popupView.height
        // Example: baseline 2000 px and probe 1200 px give a keyboard height of 800 px.
        if (probeHeight > baselineHeightPx) {
            baselineHeightPx = probeHeight
        }
        val keyboardHeightByProbeH = if (baselineHeightPx > 0 && probeHeight > 0) {
            (baselineHeightPx - probeHeight).coerceAtLeast(0)
        } else {
            0
        }

        val visibleFrameGap = visibleFrameBottomGapPx(popupView)
        val navBottom = ViewCompat.getRootWindowInsets(popupView)
            ?.getInsets(WindowInsetsCompat.Type.navigationBars())
            ?.bottom
            ?: 0

        // The floor is 64 dp but never below 64 px. At density 2.75 it is 176 px.
        val noiseFloorPx = (64 * activity.resources.displayMetrics.density).toInt().coerceAtLeast(64)
        val fromProbe = keyboardHeightByProbeH.takeIf { it > noiseFloorPx } ?: 0
        // Example: gap 1000, navBottom 130, floor 176 gives 870 px.
        val fromWindowVisibleFrame = if (visibleFrameGap > noiseFloorPx + navBottom) {
            (visibleFrameGap - navBottom).coerceAtLeast(0)
        } else {
            0
        }
        val imePx = maxOf(fromProbe, fromWindowVisibleFrame)
        onHeightChanged(imePx)
    }
}
