/*
 * Holds the package channel, which is only logged, and an on/off switch that defaults to enabled.
 */
package com.brivirio.billiard.core.analytics

data class OceanEngineAttributionConfig(
    val channel: String,
    val enabled: Boolean = true,
)
