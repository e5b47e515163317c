/*
 * Turns incoming push messages into parsed business events and broadcasts them to in-process
 * collectors. receive parses the payload, returns Accepted or Rejected to the caller, and on
 * success emits the event without suspending. revoke emits a revocation event on the same flow.
 */
package com.brivirio.billiard.core.im.push

import com.brivirio.billiard.core.common.AppLogger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Singleton
class ImPushMessageCenter @Inject constructor() {
    private val parser = ImPushPayloadParser()

    /**
     * There is no replay, so only collectors subscribed at emit time see an event. Past 32 pending
     * events, the oldest is discarded rather than suspending the emitter.
     */
    private val _events = MutableSharedFlow<ImPushBusinessEvent>(
        replay = 0,
        extraBufferCapacity = EVENT_BUFFER_CAPACITY,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    val events: SharedFlow<ImPushBusinessEvent> = _events.asSharedFlow()

    fun receive(message: TencentPushMessage): ImPushMessageHandlingResult {
        // A non-blank ext is parsed; otherwise the description is parsed, so an ext of "   " falls
        // back to it.
        return when (val parseResult = parser.parse(message.ext?.takeIf { it.isNotBlank() } ?: message.description)) {
            is PushPayloadParseResult.Failure -> ImPushMessageHandlingResult.Rejected(parseResult.reason)
            is PushPayloadParseResult.Success -> {
                val receivedMessage = ImPushReceivedMessage(
                    messageId = message.messageId,
                    sdkTitle = message.title,
                    sdkDescription = message.description,
                    payload = parseResult.payload,
                    warnings = parseResult.warnings,
                )
                // Read before emitting and used only for logging; zero means nobody receives this
                // event.
                val subscriberCount = _events.subscriptionCount.value
                val dispatched = _events.tryEmit(ImPushBusinessEvent.Received(receivedMessage))
                AppLogger.i(TAG, "Dispatched online push event, subscriberCount=$subscriberCount, dispatched=$dispatched")
                ImPushMessageHandlingResult.Accepted(receivedMessage)
            }
        }
    }

    fun revoke(messageId: String) {
        // " abc " and "abc" revoke the same id; blank input emits nothing.
        val normalizedId = messageId.trim()
        if (normalizedId.isNotEmpty()) {
            _events.tryEmit(ImPushBusinessEvent.Revoked(normalizedId))
        }
    }

    private companion object {
        const val TAG = "ImPushMessageCenter"
        const val EVENT_BUFFER_CAPACITY = 32
    }
}
