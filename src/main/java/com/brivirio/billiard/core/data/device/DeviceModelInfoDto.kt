package com.brivirio.billiard.core.data.device

import kotlinx.serialization.Serializable

/** 目录项：品牌 + 型号名。 */
@Serializable
internal data class DeviceModelInfoDto(
    val brand: String = "",
    val name: String = "",
)
