package com.brivirio.billiard.feature.data.ui.screen

import kotlin.jvm.internal.Lambda

// Maps a lazy list index to the content type of the item at that index.
class PlayerScheduleItemContentType(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * A null content type returned by the lambda is passed through unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
