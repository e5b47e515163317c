/*
 * Pairs an event id with its required and optional property keys; properties is their union.
 */
package com.brivirio.billiard.core.analytics

internal data class UmengEventContract(
    val id: String,
    val requiredProperties: Set<String> = emptySet(),
    val optionalProperties: Set<String> = emptySet()
) {
    val properties: Set<String> = requiredProperties + optionalProperties
}
