/*
 * Configures LiveEventBus once during synchronous startup. Observers keep receiving events
 * whatever their lifecycle state, and events are not cleared automatically.
 */
package com.brivirio.billiard.startup

import android.app.Application
import com.jeremyliao.liveeventbus.LiveEventBus
import com.brivirio.billiard.core.common.startup.StartupTask

class LiveEventBusTask(
    private val application: Application,
) : StartupTask {

    override val name = "LiveEventBus"
    override val isAsync = false

    override suspend fun execute() {
        LiveEventBus.config()
            .lifecycleObserverAlwaysActive(true)
            .autoClear(false)
    }
}
