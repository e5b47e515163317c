/*
 * Wraps FeatureApiRegistry with DataEntry::class as the fixed key, so callers can register, look
 * up, require or drop the data feature entry without naming the key.
 */
package com.brivirio.billiard.feature.data.api

import com.brivirio.billiard.core.navigation.FeatureApiRegistry

object DataEntryProvider {

    fun register(entry: DataEntry) {
        FeatureApiRegistry.register(DataEntry::class, entry)
    }

    fun find(): DataEntry? =
        FeatureApiRegistry.find(DataEntry::class)

    fun require(): DataEntry =
        FeatureApiRegistry.require(DataEntry::class)

    fun unregister() {
        FeatureApiRegistry.unregister(DataEntry::class)
    }
}
