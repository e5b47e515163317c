/*
 * Holds a video feed tab and derives its key from the tab type: types 0 and 1 get fixed keys, and
 * any other type gets a category key.
 */
package com.brivirio.billiard.core.data.repository

data class VideoFeedTab(
    val tabName: String,
    val tabType: Int,
    val secondaryCategoryId: String? = null,
) {
    val tabKey: String
        get() = when (tabType) {
            0 -> "favorite"
            1 -> "recommend"
            else -> "category:${secondaryCategoryId.orEmpty()}"
        }
}
