/*
 * As built by parseOpenAppCxtRequest, page is trimmed and non-empty and every param value is a
 * string.
 */
package com.brivirio.billiard.core.ui.webview

data class OpenAppCxtRequest(
    val page: String,
    val params: Map<String, String>,
    val closeCurrent: Boolean,
)
