/*
 * Holds a presigned upload URL with its content type, module, resource type, file key, expiry
 * seconds and tip.
 */
package com.brivirio.billiard.core.data.repository

data class PresignedUploadInfo(
    val presignedUrl: String,
    val contentType: String,
    val moduleName: String,
    val resourcesType: String,
    val fileKey: String,
    val expirationSeconds: Long,
    val uploadTip: String,
)
