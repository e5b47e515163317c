/*
 * Keeps a single process-wide HeaderConfig that only install can set; the volatile field lets
 * other threads see the newest value.
 */
package com.brivirio.billiard.network

import com.brivirio.billiard.core.network.interceptor.HeaderConfig

internal object AppHeaderConfigHolder {
    @Volatile
    var config: HeaderConfig? = null
        private set

    fun install(config: HeaderConfig) {
        this.config = config
    }
}
