/*
 * Fatal reasons a push payload fails parsing, carried by PushPayloadParseResult.Failure.
 */
package com.brivirio.billiard.core.im.push

/** 推送载荷非法的原因。 */
enum class PushPayloadInvalidReason {
    EMPTY_JSON,
    JSON_TOO_LARGE,
    MALFORMED_JSON,
    MISSING_MESSAGE_TYPE,
    MISSING_BIZ_TYPE,
    MISSING_CONTENT,
    FIELD_TOO_LONG,
    MISSING_LANDING_BIZ_ID,
}
