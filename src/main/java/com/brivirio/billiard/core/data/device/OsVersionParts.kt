package com.brivirio.billiard.core.data.device

/** osVersion 的解析结果：device code + brand。 */
data class OsVersionParts(
    val deviceCode: String,
    val brand: String,
)
