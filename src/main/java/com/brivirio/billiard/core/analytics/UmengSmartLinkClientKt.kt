/*
 * Helpers for the U-Link client: they build install payloads, name exceptions for logs, and add
 * the app key to incoming URIs as um_from_appkey. resolveUmFromAppkey decides whether a key is
 * added, and ensureUmFromAppkey rewrites the query to match.
 */
@file:JvmName("UmengSmartLinkClientKt")

package com.brivirio.billiard.core.analytics

import android.net.Uri

private const val QUERY_UM_FROM_APPKEY = "um_from_appkey"

internal fun buildInstallPayload(
    path: String?,
    installParameters: Map<String, String>,
    wakeupParameters: Map<String, String>,
): SmartLinkPayload? {
    val safePath = path.orEmpty()
    // Wakeup values are added second, so they win on duplicate keys. For example, install a=1 and
    // wakeup a=2 give a=2.
    val merged = buildMap {
        putAll(installParameters)
        putAll(wakeupParameters)
    }
    return if (safePath.isBlank() && merged.isEmpty()) {
        null
    } else {
        SmartLinkPayload(safePath, merged)
    }
}

/**
 * simpleName is empty for anonymous classes, which gives "unknown"; the name is capped at 80
 * characters.
 */
internal fun Throwable.safeType(): String =
    this::class.java.simpleName.take(80).ifBlank { "unknown" }

internal fun ensureUmFromAppkey(
    uri: Uri,
    appKey: String,
): Uri {
    // Returns the URI unchanged when the app key is blank or the URI already has a non-blank
    // value.
    val key = resolveUmFromAppkey(uri.getQueryParameter(QUERY_UM_FROM_APPKEY), appKey) ?: return uri
    val builder = uri.buildUpon()
    // The parameter exists here but is blank. For example, ?x=1&um_from_appkey= becomes ?x=1, and
    // then the key is appended.
    if (uri.getQueryParameter(QUERY_UM_FROM_APPKEY) != null) {
        // The other parameters keep their order and encoding; only the blank key is dropped.
        builder.encodedQuery(
            uri.encodedQuery.orEmpty().split('&')
                .filter { it.substringBefore('=') != QUERY_UM_FROM_APPKEY }
                .joinToString("&"),
        )
    }
    return builder
        .appendQueryParameter(QUERY_UM_FROM_APPKEY, key)
        .build()
}

internal fun resolveUmFromAppkey(
    existing: String?,
    appKey: String,
): String? {
    val key = appKey.trim()
    // A non-blank existing value always wins; otherwise the trimmed key is returned.
    if (key.isEmpty() || !existing.isNullOrBlank()) return null
    return key
}
