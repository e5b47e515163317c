/*
 * Forwards every call to FeatureApiRegistry keyed by NewsEntry::class, so callers can register,
 * look up or remove the single news entry without touching the registry directly.
 */
package com.brivirio.billiard.feature.news.api

import com.brivirio.billiard.core.navigation.FeatureApiRegistry

/** 资讯模块入口提供者。 */
object NewsEntryProvider {

    fun register(entry: NewsEntry) {
        FeatureApiRegistry.register(NewsEntry::class, entry)
    }

    fun find(): NewsEntry? = FeatureApiRegistry.find(NewsEntry::class)

    fun require(): NewsEntry = FeatureApiRegistry.require(NewsEntry::class)

    fun unregister() {
        FeatureApiRegistry.unregister(NewsEntry::class)
    }

}
