/*
 * Trims the value. It returns null for blank text or anything OkHttp cannot parse as an http(s)
 * URL, and otherwise returns OkHttp's normalized form.
 */
package com.brivirio.billiard.core.ui.media

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object RemoteMediaUrls {
    fun validatedOrNull(value: String): String? =
        value.trim().takeIf { it.isNotEmpty() }
            ?.toHttpUrlOrNull()
            ?.toString()
}
