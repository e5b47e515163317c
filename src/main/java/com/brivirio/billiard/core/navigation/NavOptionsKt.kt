/*
 * Writes NavOptions into an Intent as reserved extras and activity flags, and reads the source and
 * transient extras back on the receiving side. Reading leaves the extras in the Intent.
 */
package com.brivirio.billiard.core.navigation

import android.content.Intent
import android.os.Bundle

/**
 * 将受支持的导航选项应用到 Intent。
 */
fun Intent.applyNavOptions(options: NavOptions): Intent {
    options.source?.let { putExtra(NavOptionKeys.SOURCE, it) }
    options.copyTransientExtras()?.let { putExtra(NavOptionKeys.TRANSIENT_EXTRAS, it) }
    if (options.launchInNewTask) {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // Default adds no flag. Flags are OR-ed onto any already set, including NEW_TASK above.
    when (options.launchMode) {
        LaunchMode.Default -> Unit
        LaunchMode.SingleTop -> addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        LaunchMode.ClearTop -> addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
    return this
}

/**
 * 从 Intent 消费框架保留的导航 Extra。
 */
fun Intent.consumeNavOptions(): ConsumedNavOptions {
    val source = getStringExtra(NavOptionKeys.SOURCE)
    // Copies the Bundle so callers can change it without touching the Intent's own extras.
    val transientExtras = getBundleExtra(NavOptionKeys.TRANSIENT_EXTRAS)?.let(::Bundle)
    return ConsumedNavOptions(source = source, transientExtras = transientExtras)
}

fun Intent.consumeNavSource(): String? {
    return getStringExtra(NavOptionKeys.SOURCE)
}

fun Intent.consumeTransientExtras(): Bundle? {
    return getBundleExtra(NavOptionKeys.TRANSIENT_EXTRAS)?.let(::Bundle)
}
