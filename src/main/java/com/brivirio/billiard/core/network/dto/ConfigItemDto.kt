/*
 * Serializable config entry made of a string key, a raw JSON value and an integer type; fields
 * left out default to empty, JsonNull and -1.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

@Serializable
data class ConfigItemDto(
    val configKey: String = "",
    val configValue: JsonElement = JsonNull,
    val valueType: Int = -1
)
