/*
 * Outcome of resolving a clicked push payload: a page to open, a rejection with an optional parse
 * reason, or a fallback to the host with an optional message type.
 */
package com.brivirio.billiard.push

import com.brivirio.billiard.core.im.push.PushPayloadInvalidReason
import com.brivirio.billiard.core.im.push.PushPayloadWarning
import com.brivirio.billiard.core.navigation.InAppPage

internal sealed interface PushClickResolution {
    data class Destination(
        val page: InAppPage,
        val messageType: Int,
        val warnings: Set<PushPayloadWarning> = emptySet(),
    ) : PushClickResolution

    data class Invalid(
        val reason: PushPayloadInvalidReason? = null,
    ) : PushClickResolution

    data class OpenHost(
        val messageType: Int? = null,
        val warnings: Set<PushPayloadWarning> = emptySet(),
    ) : PushClickResolution
}
