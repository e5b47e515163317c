/*
 * Functional interface whose single cancel method stops whatever its implementer started.
 */
package com.brivirio.billiard.push

internal fun interface PendingConfigurationBackground {
    fun cancel()
}
