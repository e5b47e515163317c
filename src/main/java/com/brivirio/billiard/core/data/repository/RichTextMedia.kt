/*
 * Immutable media record: cover is optional, and width and height default to zero.
 */
package com.brivirio.billiard.core.data.repository

data class RichTextMedia(
    val id: String,
    val type: Int,
    val url: String,
    val coverUrl: String? = null,
    val width: Int = 0,
    val height: Int = 0
)
