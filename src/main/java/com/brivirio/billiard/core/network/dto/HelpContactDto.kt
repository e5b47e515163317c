/*
 * Holds help contact details decoded with kotlinx.serialization.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Any missing JSON key decodes to an empty string.
 */
@Serializable
data class HelpContactDto(
    val hotline: String = "",
    val serviceHours: String = "",
    val email: String = ""
)
