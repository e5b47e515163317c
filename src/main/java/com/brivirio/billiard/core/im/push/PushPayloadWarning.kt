/*
 * Only an event type mismatch is defined, and it is reported without failing parsing.
 */
package com.brivirio.billiard.core.im.push

/** 非致命的推送载荷解析问题。 */
enum class PushPayloadWarning {
    EVENT_TYPE_MISMATCH,
}
