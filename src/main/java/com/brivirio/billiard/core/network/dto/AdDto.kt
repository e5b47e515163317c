/*
 * Ad entry decoded with kotlinx.serialization, where defaults let missing keys become empty
 * strings, zero, or a null jumpUrl.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AdDto(
    val adId: String = "",
    val title: String = "",
    val subtitle: String = "",
    val imageUrl: String = "",
    val jumpType: Int = 0,
    val jumpUrl: String? = null,
    val adType: String = "",
    val needLogin: Int = 0,
)
