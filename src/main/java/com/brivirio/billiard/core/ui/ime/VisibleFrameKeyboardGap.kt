/*
 * Gives the probe its second keyboard signal: the distance from the root view's bottom on screen
 * up to the bottom of the visible display frame.
 */
package com.brivirio.billiard.core.ui.ime

import android.graphics.Rect
import android.view.View

/**
 * 根视图在屏幕上的底边与 [View.getWindowVisibleDisplayFrame] 底边之差（像素），不小于 0；
 * 根视图尚无高度时返回 0。
 */
internal fun visibleFrameBottomGapPx(view: View): Int {
    val frame = Rect()
    view.getWindowVisibleDisplayFrame(frame)
    val root = view.rootView ?: view
    val rh = root.height
    if (rh <= 0) return 0
    val loc = IntArray(2)
    root.getLocationOnScreen(loc)
    // Example: root top 0, height 2400, frame bottom 1500 gives 900.
    val rootBottom = loc[1] + rh
    return (rootBottom - frame.bottom).coerceAtLeast(0)
}
