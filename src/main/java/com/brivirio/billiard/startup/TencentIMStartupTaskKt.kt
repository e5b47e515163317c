/*
 * Builds the IM startup config by copying the environment's IM app id and the given debug flag.
 */
package com.brivirio.billiard.startup

import com.brivirio.billiard.environment.AppEnvironmentConfig

internal fun tencentImStartupConfig(
    environment: AppEnvironmentConfig,
    debug: Boolean,
): TencentImStartupConfig = TencentImStartupConfig(
    appId = environment.imAppId,
    debug = debug,
)
