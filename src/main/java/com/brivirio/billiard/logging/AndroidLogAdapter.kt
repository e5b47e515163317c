/*
 * Sends LogAdapter calls to Android's system log, mapping each LogLevel to its android.util.Log
 * priority.
 */
package com.brivirio.billiard.logging

import android.util.Log
import com.brivirio.billiard.core.common.LogAdapter
import com.brivirio.billiard.core.common.LogLevel

internal object AndroidLogAdapter : LogAdapter {
    override fun log(level: LogLevel, tag: String, message: String, throwable: Throwable?) {
        val priority = when (level) {
            LogLevel.Debug -> Log.DEBUG
            LogLevel.Info -> Log.INFO
            LogLevel.Warn -> Log.WARN
            LogLevel.Error -> Log.ERROR
        }
        Log.println(priority, tag, buildString {
            append(message)
            // A throwable's stack trace goes on a new line after the message, so both reach the
            // log in one println call.
            if (throwable != null) {
                append('\n')
                append(Log.getStackTraceString(throwable))
            }
        })
    }
}
