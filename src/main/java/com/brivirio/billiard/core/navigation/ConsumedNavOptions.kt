/*
 * Carries an optional source label and an optional transient extras Bundle.
 */
package com.brivirio.billiard.core.navigation

import android.os.Bundle

data class ConsumedNavOptions(
    val source: String?,
    val transientExtras: Bundle?,
)
