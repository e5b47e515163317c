/*
 * Holds one player id string for kotlinx serialization.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

/**
 * The default lets decoding succeed when the id field is absent.
 */
@Serializable
data class PlayerDetailReq(val playerCanonicalId: String = "")
