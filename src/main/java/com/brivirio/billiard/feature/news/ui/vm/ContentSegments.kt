package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.data.repository.NewsDetail
import com.brivirio.billiard.core.data.repository.RichTextMedia

/** 由详情的 [NewsDetail.contentHtml] 与 [NewsDetail.mediaList] 解析正文段落。 */
internal fun contentSegments(detail: NewsDetail): List<NewsContentSegment> =
    parseContentSegments(detail.contentHtml, detail.mediaList)

/** A [media:id] placeholder, alone in a <p> (wrapper consumed) or bare; unknown ids are dropped. */
private val CONTENT_MEDIA_REGEX = Regex("(?is)<p>\\s*\\[media:([^\\]\\r\\n]+)]\\s*</p>|\\[media:([^\\]\\r\\n]+)]")

/** Splits the detail HTML at [media:id] placeholders into text and media segments, in order. */
internal fun parseContentSegments(contentHtml: String, mediaList: List<RichTextMedia>): List<NewsContentSegment> {
    if (contentHtml.isBlank()) return emptyList()
    val mediaById = mediaList.associateBy { it.id }
    val segments = mutableListOf<NewsContentSegment>()
    var cursor = 0
    CONTENT_MEDIA_REGEX.findAll(contentHtml).forEach { match ->
        val leading = contentHtml.substring(cursor, match.range.first)
        if (leading.replace(Regex("(?is)<[^>]+>"), "").isNotBlank()) {
            segments += NewsContentSegment.Text(segments.size, leading)
        }
        val id = match.groupValues[1].ifEmpty { match.groupValues[2] }.trim()
        mediaById[id]?.let { segments += NewsContentSegment.Media(segments.size, it) }
        cursor = match.range.last + 1
    }
    val tail = contentHtml.substring(cursor)
    if (tail.replace(Regex("(?is)<[^>]+>"), "").isNotBlank()) segments += NewsContentSegment.Text(segments.size, tail)
    return segments
}
