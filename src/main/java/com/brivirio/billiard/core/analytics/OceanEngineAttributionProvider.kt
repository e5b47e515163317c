/*
 * Holds one process-wide attribution instance and forwards calls to it. Before install, calls do
 * nothing and queries return false.
 */
package com.brivirio.billiard.core.analytics

object OceanEngineAttributionProvider {
    /**
     * Volatile so that an instance installed on one thread is visible to callers on other threads.
     */
    @Volatile
    private var attribution: OceanEngineAttribution? = null

    fun install(attribution: OceanEngineAttribution) {
        this.attribution = attribution
    }

    fun initializeAfterConsent(): Boolean {
        return attribution?.initializeAfterConsent() == true
    }

    fun reportRegisterOnLogin(
        method: String,
        isNewUser: Boolean,
    ) {
        attribution?.reportRegisterOnLogin(method, isNewUser)
    }

    fun isTargetChannel(): Boolean {
        return attribution?.isTargetChannel == true
    }
}
