/*
 * Values handed to IM SDK initialization: the numeric app id and the debug flag.
 */
package com.brivirio.billiard.startup

internal data class TencentImStartupConfig(
    val appId: Int,
    val debug: Boolean,
)
