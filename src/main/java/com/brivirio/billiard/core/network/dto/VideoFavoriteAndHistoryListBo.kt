package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

// Optional fields are left out of the encoded output while they are null.
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class VideoFavoriteAndHistoryListBo(
    val sourceType: String,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val contentId: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val snapshotToken: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val direction: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val pageSize: Int? = null
)
