/*
 * A Double serializer for kotlinx. Encoding writes the value unchanged. Decoding reads a JSON
 * primitive through its text content, so both bare and quoted numbers become a Double.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonPrimitive

/** 宽松解析为 Double（数字或字符串均可），解析失败或非有限值兜底为 0。 */
object FlexibleDoubleSerializer : KSerializer<Double> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("FlexibleDouble", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Double) {
        encoder.encodeDouble(value)
    }

    override fun deserialize(decoder: Decoder): Double {
        // 在 JSON 场景下显式拿出 JsonElement，按 primitive 取内容再 toDouble，
        // 这样字符串形式的数值也能还原；解析失败兜底 0。
        val raw: Double? = when (decoder) {
            is JsonDecoder -> {
                val element = decoder.decodeJsonElement()
                element.jsonPrimitive.content.toDoubleOrNull()
            }
            else -> decoder.decodeDouble()
        }
        // Non-finite results are replaced as well; for example, the string "Infinity" parses to
        // positive infinity but returns 0.0.
        return raw?.takeIf { it.isFinite() } ?: 0.0
    }
}
