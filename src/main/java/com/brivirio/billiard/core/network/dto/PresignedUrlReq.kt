/*
 * Serializable request giving module, resource type, file name and file type; moduleName and
 * resourcesType also appear in PresignedUrlDto.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PresignedUrlReq(
    val moduleName: String = "",
    val resourcesType: String = "",
    val fileName: String = "",
    val fileType: String = "",
)
