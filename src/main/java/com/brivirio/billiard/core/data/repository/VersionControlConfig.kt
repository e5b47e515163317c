package com.brivirio.billiard.core.data.repository

/** The versionControl config entry; every part has an empty default. */
data class VersionControlConfig(
    val minVersion: MinimumVersionConfig = MinimumVersionConfig(),
    val forceUpdateVersions: ForceUpdateVersionsConfig = ForceUpdateVersionsConfig(),
    val weakUpdate: WeakUpdateConfig = WeakUpdateConfig(),
    val nowVersion: NowVersionConfig = NowVersionConfig(),
)

data class WeakUpdateConfig(
    val version: String = "",
    val promptContent: String = "",
)
