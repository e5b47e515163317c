/*
 * Holds an event's regulation as HTML content with its attached rich-text media, tied to the event
 * through its canonical id.
 */
package com.brivirio.billiard.core.data.repository

data class EventRegulationDetail(
    val id: String = "",
    val eventCanonicalId: String = "",
    val contentHtml: String = "",
    val mediaList: List<RichTextMedia> = emptyList()
)
