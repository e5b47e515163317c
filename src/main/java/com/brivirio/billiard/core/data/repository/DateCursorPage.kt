/*
 * Carries one page of items, plus nullable cursor dates that point to the earlier and later
 * neighbouring pages.
 */
package com.brivirio.billiard.core.data.repository

data class DateCursorPage<T>(
    val items: List<T>,
    val earlierCursorDate: String?,
    val laterCursorDate: String?
)
