/*
 * Pairs a link uri with an id so that repeated links count as new.
 */
package com.brivirio.billiard

import android.net.Uri

internal data class SmartLinkRequest(
    val id: Long,
    val uri: Uri?,
)
