/*
 * Registers the Logcat adapter with AppLogger under the key "android-logcat" during synchronous
 * startup, giving AppLogger an Android log output.
 */
package com.brivirio.billiard.startup

import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.startup.StartupTask
import com.brivirio.billiard.logging.AndroidLogAdapter

class LoggerTask : StartupTask {

    override val name = "Logger"
    override val isAsync = false

    override suspend fun execute() {
        AppLogger.registerAdapter("android-logcat", AndroidLogAdapter)
    }
}
