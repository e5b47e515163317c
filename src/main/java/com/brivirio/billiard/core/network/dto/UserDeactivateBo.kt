/*
 * Serializable holder of one SMS code string, which decodes to an empty string when the key is
 * absent.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserDeactivateBo(
    val smsCode: String = ""
)
