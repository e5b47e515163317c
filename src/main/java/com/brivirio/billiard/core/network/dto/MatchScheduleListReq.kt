package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

// Null fields are always left out of the request body.
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class MatchScheduleListReq(
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val eventCanonicalId: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val stageCanonicalId: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val cursorDate: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val direction: String? = null,
)
