/*
 * Holds a presigned URL with its file key, content type, module, resource type, expiration and
 * tip; each field has a default, so absent JSON keys still decode.
 */
package com.brivirio.billiard.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PresignedUrlDto(
    val presignedUrl: String = "",
    val contentType: String = "",
    val moduleName: String = "",
    val resourcesType: String = "",
    val fileKey: String = "",
    val expiration: Long = 0L,
    val uploadTip: String = "",
)
