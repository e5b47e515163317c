/*
 * Reasons a page open can fail; resolve produces only the first two.
 */
package com.brivirio.billiard.core.navigation

/**
 * 标准化的页面打开失败原因。
 */
enum class PageOpenFailureReason {
    INVALID_TARGET,

    UNKNOWN_TYPE,

    ENTRY_UNAVAILABLE,

    LAUNCH_FAILED
}
