/*
 * Allows one refresh per pull gesture. After each onGestureStarted call, only the first
 * tryConsumeRequest returns true, and later calls return false until the next gesture starts.
 */
package com.brivirio.billiard.core.ui.paging

/**
 * 列表下拉刷新需要限制一次原生手势只提交一次刷新，避免拖动过程中重复请求。
 */
class PagedPullGestureGate {
    private var requestedDuringCurrentGesture = false

    fun onGestureStarted() {
        requestedDuringCurrentGesture = false
    }

    fun tryConsumeRequest(): Boolean {
        if (requestedDuringCurrentGesture) {
            return false
        }
        requestedDuringCurrentGesture = true
        return true
    }
}
