/*
 * Receiving end for AppLogger; each registered implementation gets every logged message.
 */
package com.brivirio.billiard.core.common

interface LogAdapter {
    fun log(level: LogLevel, tag: String, message: String, throwable: Throwable?)
}
