package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/** Null fields are left out of the encoded request. */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class MatchReservationListReq(
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val cursorDate: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val direction: String? = null,
)
