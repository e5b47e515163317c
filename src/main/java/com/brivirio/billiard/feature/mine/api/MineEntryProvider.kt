/*
 * Wraps FeatureApiRegistry with MineEntry::class as the fixed key, so callers can register, look
 * up or remove the implementation without passing the key. find may return null, while require's
 * result type is non-null.
 */
package com.brivirio.billiard.feature.mine.api

import com.brivirio.billiard.core.navigation.FeatureApiRegistry

object MineEntryProvider {
    fun register(entry: MineEntry) =
        FeatureApiRegistry.register(MineEntry::class, entry)

    fun find(): MineEntry? =
        FeatureApiRegistry.find(MineEntry::class)

    fun require(): MineEntry =
        FeatureApiRegistry.require(MineEntry::class)

    fun unregister() =
        FeatureApiRegistry.unregister(MineEntry::class)
}
