/*
 * The result of handling one push: the parsed message, or the reason it was rejected.
 */
package com.brivirio.billiard.core.im.push

sealed interface ImPushMessageHandlingResult {
    data class Accepted(val message: ImPushReceivedMessage) : ImPushMessageHandlingResult
    data class Rejected(val reason: PushPayloadInvalidReason) : ImPushMessageHandlingResult
}
