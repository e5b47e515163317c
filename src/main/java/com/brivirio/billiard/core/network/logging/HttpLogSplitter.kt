/*
 * Splits an HTTP log message into chunks of at most 3000 characters so that each chunk fits in one
 * Logcat entry.
 */
package com.brivirio.billiard.core.network.logging

/** Logcat 单条上限约 4000 字符，长日志按此切分 */
private const val MAX_LOG_CHUNK = 3000

fun splitHttpLogMessage(message: String): List<String> =
    if (message.length <= MAX_LOG_CHUNK) listOf(message) else message.chunked(MAX_LOG_CHUNK)
