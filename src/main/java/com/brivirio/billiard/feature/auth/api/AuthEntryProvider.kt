/*
 * Registers, finds and unregisters the AuthEntry implementation in FeatureApiRegistry, keyed by
 * the AuthEntry class, so callers reach it only through this object.
 */
package com.brivirio.billiard.feature.auth.api

import com.brivirio.billiard.core.navigation.FeatureApiRegistry

object AuthEntryProvider {

    fun register(entry: AuthEntry) {
        FeatureApiRegistry.register(AuthEntry::class, entry)
    }

    fun find(): AuthEntry? =
        FeatureApiRegistry.find(AuthEntry::class)

    fun require(): AuthEntry =
        FeatureApiRegistry.require(AuthEntry::class)

    fun unregister() {
        FeatureApiRegistry.unregister(AuthEntry::class)
    }
}
