/*
 * Wraps FeatureApiRegistry using MatchEntry as the key, so an implementation registered once can
 * be found, required or removed by callers that do not depend on it.
 */
package com.brivirio.billiard.feature.match.api

import com.brivirio.billiard.core.navigation.FeatureApiRegistry

object MatchEntryProvider {
    fun register(entry: MatchEntry) {
        FeatureApiRegistry.register(MatchEntry::class, entry)
    }

    fun find(): MatchEntry? {
        return FeatureApiRegistry.find(MatchEntry::class)
    }

    fun require(): MatchEntry {
        return FeatureApiRegistry.require(MatchEntry::class)
    }

    fun unregister() {
        FeatureApiRegistry.unregister(MatchEntry::class)
    }
}
