/*
 * Trims a cursor string, turning null or blank input into null.
 */
@file:JvmName("DateCursorPagedListViewModelKt")

package com.brivirio.billiard.core.ui.paging

internal fun String?.normalizedCursor(): String? = this?.trim()?.takeIf { it.isNotEmpty() }
