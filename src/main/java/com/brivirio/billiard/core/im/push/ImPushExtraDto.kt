package com.brivirio.billiard.core.im.push

import kotlinx.serialization.Serializable

/**
 * 用于 [kotlinx.serialization] 解析扩展字段。
 * 不对外暴露（internal）。
 */
@Serializable
internal data class ImPushExtraDto(
    val pushType: Int? = null,
    val eventType: Int? = null,
    val landingPageType: Int? = null,
)
