/*
 * Serializable request body holding a single registration id, empty by default.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BindImRegistrationIdReq(
    val regId: String = ""
)
