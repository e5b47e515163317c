/*
 * Renders HTML into styled text in legacy mode, trimming trailing whitespace.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.core.text.HtmlCompat

internal fun parseHtmlContent(content: String): CharSequence = HtmlCompat
        .fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY)
        .trimEnd()
