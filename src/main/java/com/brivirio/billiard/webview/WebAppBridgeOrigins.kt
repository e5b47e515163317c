/*
 * Maps each environment to the H5 origins it accepts. Development and Test each accept both the
 * dev and test origins, while Production accepts only its own.
 */
package com.brivirio.billiard.webview

import com.brivirio.billiard.environment.AppEnvironmentId

/** 各环境 H5 页面的来源（origin）集合。 */
object WebAppBridgeOrigins {

    private const val H5_DEV = "https://h5-dev.app.example"
    private const val H5_TEST = "https://h5-test.app.example"
    private const val H5_PROD = "https://h5.app.example"

    /**
     * This when has no else branch, so a new environment id will not compile until it gets a
     * branch here.
     */
    fun forEnvironment(id: AppEnvironmentId): Set<String> = when (id) {
        AppEnvironmentId.Development -> setOf(H5_DEV, H5_TEST)
        AppEnvironmentId.Test -> setOf(H5_TEST, H5_DEV)
        AppEnvironmentId.Production -> setOf(H5_PROD)
    }
}
