package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.data.repository.EventRegulationDetail
import com.brivirio.billiard.core.data.repository.RichTextMedia

/**
 * A placeholder alone in a <p> is consumed with its wrapper, so no empty paragraph is left behind;
 * otherwise the bare placeholder matches. Ids cannot contain ']' or line breaks.
 */
private val REGULATION_MEDIA_REGEX = Regex(
    pattern = "(?is)<p>\\s*\\[media:([^\\]\\r\\n]+)]\\s*</p>|\\[media:([^\\]\\r\\n]+)]"
)

/** 将规程 HTML 按 [media:id] 占位符拆分为文本段与媒体段。 */
fun parseRegulationSegments(detail: EventRegulationDetail): List<RegulationSegment> {
    val contentHtml = detail.contentHtml
    if (contentHtml.isBlank()) return emptyList()

    val segments = mutableListOf<RegulationSegment>()
    val mediaMap: Map<String, RichTextMedia> = detail.mediaList.associateBy { it.id }
    var cursor = 0
    var order = 0

    REGULATION_MEDIA_REGEX.findAll(contentHtml).forEach { match ->
        val leading = contentHtml.substring(cursor, match.range.first)
        if (leading.hasVisibleText()) {
            segments += RegulationSegment.Text(order = order++, html = leading)
        }
        // Group 1 is the wrapped form and group 2 the bare one; the group that did not match is
        // empty.
        val mediaId = match.groupValues[1].ifEmpty { match.groupValues[2] }.trim()
        // An unknown id drops the placeholder without using an order number.
        mediaMap[mediaId]?.let { media ->
            segments += RegulationSegment.Media(order = order++, media = media)
        }
        cursor = match.range.last + 1
    }

    val tail = contentHtml.substring(cursor)
    if (tail.hasVisibleText()) {
        segments += RegulationSegment.Text(order = order, html = tail)
    }

    return segments
}

private fun String.hasVisibleText(): Boolean {
    val withoutTags = replace(Regex("(?is)<[^>]+>"), "")
    return withoutTags.replace(Regex("(?is)\\[media:[^\\]\\r\\n]+]"), "").isNotBlank()
}
