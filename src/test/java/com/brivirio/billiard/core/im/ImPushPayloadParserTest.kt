/*
 * Feeds raw strings to ImPushPayloadParser and checks the Success payload or the Failure reason;
 * reason() casts to Failure, so an unexpected success fails with a ClassCastException.
 */
package com.brivirio.billiard.core.im

import com.brivirio.billiard.core.im.push.ImPushMessageType
import com.brivirio.billiard.core.im.push.ImPushPayloadParser
import com.brivirio.billiard.core.im.push.PushPayloadInvalidReason
import com.brivirio.billiard.core.im.push.PushPayloadParseResult
import org.junit.Assert.assertEquals
import org.junit.Test

class ImPushPayloadParserTest {
    private val parser = ImPushPayloadParser()

    private fun reason(json: String?) = (parser.parse(json) as PushPayloadParseResult.Failure).reason

    @Test
    fun parsesTrimmedFieldsAndRejectsMissingOrOversizedOnes() {
        // Fields are trimmed, a blank title becomes null, the unknown key is ignored and
        // messageType 2 maps to MATCH_START.
        val ok = parser.parse("""{"messageType":2,"bizType":1,"bizId":" b1 ","content":" 开赛了 ","title":"","unknown":1}""")
        val payload = (ok as PushPayloadParseResult.Success).payload
        assertEquals(ImPushMessageType.MATCH_START, payload.messageType)
        assertEquals("b1", payload.bizId)
        assertEquals("开赛了", payload.content)
        assertEquals(null, payload.title)

        assertEquals(PushPayloadInvalidReason.EMPTY_JSON, reason("  "))
        assertEquals(PushPayloadInvalidReason.MALFORMED_JSON, reason("{"))
        assertEquals(PushPayloadInvalidReason.MISSING_MESSAGE_TYPE, reason("""{"bizType":1,"content":"x"}"""))
        assertEquals(PushPayloadInvalidReason.MISSING_CONTENT, reason("""{"messageType":1,"bizType":1,"content":" "}"""))
        // Content of 4097 characters is too long, and an input of 32 * 1024 + 1 characters is
        // rejected as too large before it is parsed as JSON.
        assertEquals(PushPayloadInvalidReason.FIELD_TOO_LONG, reason("""{"messageType":1,"bizType":1,"content":"${"x".repeat(4097)}"}"""))
        assertEquals(PushPayloadInvalidReason.JSON_TOO_LARGE, reason("x".repeat(32 * 1024 + 1)))
    }
}
