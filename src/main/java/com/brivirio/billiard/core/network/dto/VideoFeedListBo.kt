/*
 * Holds a serializable set of video feed query values: a required tab type plus an optional
 * category, token, cursor, exclusion list and page size.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * Each optional field is marked EncodeDefault NEVER, so while it still holds its null default it
 * is left out of the encoded output rather than written as null. The opt-in is needed because that
 * annotation is experimental.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class VideoFeedListBo(
    val tabType: Int,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val secondaryCategoryId: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val feedToken: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val nextCursor: Long? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val excludeContentIds: List<String>? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val pageSize: Int? = null
)
