/*
 * Contract for resolving incoming link URIs and install attribution, each reporting a
 * SmartLinkResult through a callback; clipboard use for attribution is off by default.
 */
package com.brivirio.billiard.core.analytics

import android.content.Context
import android.net.Uri

interface SmartLinkClient {
    fun handleUri(context: Context, uri: Uri, callback: (SmartLinkResult) -> Unit)

    fun requestInstallAttribution(
        context: Context,
        clipboardEnabled: Boolean = false,
        callback: (SmartLinkResult) -> Unit,
    )
}
