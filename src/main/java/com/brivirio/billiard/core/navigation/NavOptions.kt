/*
 * Holds the launch options that applyNavOptions writes into an Intent.
 */
package com.brivirio.billiard.core.navigation

import android.os.Bundle

/**
 * 与路由实现无关的导航选项。
 */
data class NavOptions(
    val source: String? = null,
    val launchMode: LaunchMode = LaunchMode.Default,
    val launchInNewTask: Boolean = false,
    val transientExtras: Bundle? = null
) {
    /**
     * Returns a shallow copy so the Intent gets its own Bundle, or null when unset.
     */
    internal fun copyTransientExtras(): Bundle? = transientExtras?.let(::Bundle)
}
