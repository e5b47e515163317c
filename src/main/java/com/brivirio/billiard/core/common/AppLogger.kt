/*
 * Fans each log call out to every adapter held in a process-wide concurrent map keyed by name;
 * with none registered, messages are simply dropped. Adapters may be added or removed from any
 * thread while logging runs.
 */
package com.brivirio.billiard.core.common

import java.util.concurrent.ConcurrentHashMap

object AppLogger {
    private val adapters = ConcurrentHashMap<String, LogAdapter>()

    fun registerAdapter(name: String, adapter: LogAdapter) {
        require(name.isNotBlank()) { "Adapter name must not be blank" }
        // Registering under an existing name replaces the earlier adapter.
        adapters[name] = adapter
    }

    fun unregisterAdapter(name: String) {
        adapters.remove(name)
    }

    fun clearAdapters() {
        adapters.clear()
    }

    fun hasAdapters(): Boolean = adapters.isNotEmpty()

    fun d(tag: String, message: String, throwable: Throwable? = null) {
        log(LogLevel.Debug, tag, message, throwable)
    }

    fun i(tag: String, message: String, throwable: Throwable? = null) {
        log(LogLevel.Info, tag, message, throwable)
    }

    fun w(tag: String, message: String, throwable: Throwable? = null) {
        log(LogLevel.Warn, tag, message, throwable)
    }

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        log(LogLevel.Error, tag, message, throwable)
    }

    fun log(level: LogLevel, tag: String, message: String, throwable: Throwable? = null) {
        // Each adapter's failure is caught and discarded, so it cannot stop the remaining adapters
        // or reach the caller.
        adapters.values.forEach { adapter ->
            runCatching { adapter.log(level, tag, message, throwable) }
        }
    }
}
