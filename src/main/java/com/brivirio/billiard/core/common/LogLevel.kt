/*
 * Severity passed from the AppLogger helpers d, i, w and e to adapters.
 */
package com.brivirio.billiard.core.common

enum class LogLevel {
    Debug,
    Info,
    Warn,
    Error
}
