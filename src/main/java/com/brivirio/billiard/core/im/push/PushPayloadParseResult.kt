/*
 * Parsing either succeeds with a payload and non-fatal warnings, empty by default, or fails with
 * exactly one reason.
 */
package com.brivirio.billiard.core.im.push

/** 解析推送载荷的结果。 */
sealed interface PushPayloadParseResult {
    data class Success(
        val payload: ImPushPayload,
        val warnings: Set<PushPayloadWarning> = emptySet(),
    ) : PushPayloadParseResult
    data class Failure(val reason: PushPayloadInvalidReason) : PushPayloadParseResult
}
