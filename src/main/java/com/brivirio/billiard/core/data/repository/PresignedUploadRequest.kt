/*
 * Carries the module, resource type, file name and file type for an upload.
 */
package com.brivirio.billiard.core.data.repository

data class PresignedUploadRequest(
    val moduleName: String,
    val resourcesType: String,
    val fileName: String,
    val fileType: String,
)
