package com.brivirio.billiard.feature.data.ui.screen

import kotlin.jvm.internal.Lambda

// Maps a lazy list index to the key of the item at that index.
class PlayerScheduleItemKey(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * Throws when index is outside items, so index must be below items.size.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
