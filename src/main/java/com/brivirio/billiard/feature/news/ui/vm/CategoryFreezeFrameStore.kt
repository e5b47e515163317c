/*
 * Caches at most eight bitmaps, each keyed by a tab key and a content id joined with a pipe. A
 * bitmap that put replaces or trimming evicts is recycled, and releaseAll recycles every entry it
 * still holds. get reads without removing. take removes the entry and returns its bitmap, so the
 * store no longer recycles it. Blank ids are ignored, and recycled bitmaps come back as null.
 */
package com.brivirio.billiard.feature.news.ui.vm

import android.graphics.Bitmap

class CategoryFreezeFrameStore {

    private val frames = LinkedHashMap<String, Bitmap>()

    fun put(tabKey: String, contentId: String, bitmap: Bitmap) {
        if (tabKey.isBlank() || contentId.isBlank() || bitmap.isRecycled) return
        val key = key(tabKey, contentId)
        val previous = frames.put(key, bitmap)
        // The identity check stops a repeated put of the same bitmap from recycling the bitmap
        // just stored.
        if (previous !== bitmap && previous?.isRecycled == false) {
            previous.recycle()
        }
        trimToMax()
    }

    fun get(tabKey: String, contentId: String): Bitmap? {
        if (tabKey.isBlank() || contentId.isBlank()) return null
        val bitmap = frames[key(tabKey, contentId)] ?: return null
        if (bitmap.isRecycled) {
            frames.remove(key(tabKey, contentId))
            return null
        }
        return bitmap
    }

    fun take(tabKey: String, contentId: String): Bitmap? {
        if (tabKey.isBlank() || contentId.isBlank()) return null
        val bitmap = frames.remove(key(tabKey, contentId)) ?: return null
        return bitmap.takeUnless { it.isRecycled }
    }

    fun releaseAll() {
        frames.values.forEach { bitmap ->
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        frames.clear()
    }

    // Evicts the oldest frames once the store holds more than MAX_FRAMES.
    private fun trimToMax() {
        while (frames.size > MAX_FRAMES) {
            // The map keeps insertion order, so the first entry is the oldest: the ninth put
            // evicts the first. Replacing an existing key keeps its old position.
            val firstEntry = frames.entries.iterator().next()
            frames.remove(firstEntry.key)
            if (!firstEntry.value.isRecycled) {
                firstEntry.value.recycle()
            }
        }
    }

    private fun key(tabKey: String, contentId: String): String = "$tabKey|$contentId"

    companion object {
        private const val MAX_FRAMES = 8
    }
}
