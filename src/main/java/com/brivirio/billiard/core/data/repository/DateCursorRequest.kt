/*
 * Selects which page to fetch: the first page, or a page earlier or later than a given cursor date
 * string.
 */
package com.brivirio.billiard.core.data.repository

sealed interface DateCursorRequest {
    data object Initial : DateCursorRequest
    data class Earlier(val cursorDate: String) : DateCursorRequest
    data class Later(val cursorDate: String) : DateCursorRequest
}
