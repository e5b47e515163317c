/*
 * Models regulation content as a sealed set of text or media segments, each exposing a string key
 * and a content-type label.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.data.repository.RichTextMedia

sealed class RegulationSegment {
    abstract val key: String
    abstract val contentType: String

    data class Text(
        val index: Int,
        val html: String
    ) : RegulationSegment() {
        override val key: String = "reg_text_$index"
        override val contentType: String = "text"
    }

    data class Media(
        val index: Int,
        val media: RichTextMedia
    ) : RegulationSegment() {
        /**
         * The key joins the media id and the index, so the same media at two places stays
         * distinct, e.g. id 7 at index 3 gives reg_media_7_3.
         */
        override val key: String = "reg_media_${media.id}_$index"
        /**
         * Only type 2 becomes video; every other value, unknown ones included, is labelled image.
         */
        override val contentType: String = if (media.type == 2) "video" else "image"
    }
}
