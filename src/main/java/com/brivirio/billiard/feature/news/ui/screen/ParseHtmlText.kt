/*
 * Converts an HTML string to styled text on the Default dispatcher, using legacy mode and dropping
 * any trailing whitespace such as final newlines.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.core.text.HtmlCompat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun parseHtmlText(content: String): CharSequence = withContext(Dispatchers.Default) {
    HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY).trimEnd()
}
