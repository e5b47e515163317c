/*
 * Pairs a content category's identifier with its display name.
 */
package com.brivirio.billiard.core.data.repository

data class ContentCategory(
    val categoryId: String,
    val categoryName: String
)
