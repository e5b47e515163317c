package com.brivirio.billiard.core.media

import com.brivirio.billiard.core.common.AppLogger

internal object MediaLog {
    fun d(tag: String, message: String) = AppLogger.d(tag, message)
}
