/*
 * Serializable holder for one mobile number, empty text when absent.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SmsCodeBo(
    val mobile: String = ""
)
