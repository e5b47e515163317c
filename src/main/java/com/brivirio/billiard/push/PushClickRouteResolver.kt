/*
 * Turns a click payload string into a PushClickResolution by parsing it and then resolving its
 * route. A blank payload opens the host without parsing, and a parse failure keeps its reason.
 * Parser warnings and the numeric message type are carried into both Destination and OpenHost
 * results so the caller can log them.
 */
package com.brivirio.billiard.push

import com.brivirio.billiard.core.im.push.ImPushPayloadParser
import com.brivirio.billiard.core.im.push.PushPayloadParseResult

internal object PushClickRouteResolver {
    private val parser = ImPushPayloadParser()

    fun resolve(ext: String): PushClickResolution {
        if (ext.isBlank()) return PushClickResolution.OpenHost()

        return when (val parsed = parser.parse(ext)) {
            is PushPayloadParseResult.Failure -> PushClickResolution.Invalid(parsed.reason)
            is PushPayloadParseResult.Success -> {
                val messageType = parsed.payload.messageType.code
                when (val route = PushPayloadRouteResolver.resolve(parsed.payload)) {
                    PushRouteResolution.NoDestination -> PushClickResolution.OpenHost(
                        messageType = messageType,
                        warnings = parsed.warnings,
                    )
                    // A destination the route resolver rejects yields Invalid with no reason,
                    // which processNotificationClick logs as invalid_destination.
                    PushRouteResolution.InvalidDestination -> PushClickResolution.Invalid()
                    is PushRouteResolution.Destination -> PushClickResolution.Destination(
                        page = route.page,
                        messageType = messageType,
                        warnings = parsed.warnings,
                    )
                }
            }
        }
    }
}
