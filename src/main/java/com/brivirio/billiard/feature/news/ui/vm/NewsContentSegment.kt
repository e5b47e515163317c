/*
 * Models article body pieces as text or media segments, each exposing a key and a contentType
 * label.
 */
package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.data.repository.RichTextMedia

sealed class NewsContentSegment {
    abstract val key: String
    abstract val contentType: String

    data class Text(
        val index: Int,
        val html: String
    ) : NewsContentSegment() {
        override val key: String = "text_$index"
        override val contentType: String = "text"
    }

    data class Media(
        val index: Int,
        val media: RichTextMedia
    ) : NewsContentSegment() {
        /**
         * The index is appended so the same media id at two positions still yields distinct keys.
         */
        override val key: String = "media_${media.id}_$index"
        override val contentType: String = if (media.type == 2) "video" else "image"
    }
}
