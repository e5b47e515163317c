/*
 * Object-storage uploads: one call fetches presigned upload info, the other uploads content; both
 * results come back as AppResult.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppResult

interface ObjectStorageRepository {
    suspend fun getPresignedUpload(
        request: PresignedUploadRequest
    ): AppResult<PresignedUploadInfo>

    suspend fun uploadObject(
        request: PresignedUploadRequest,
        content: ObjectUploadContent
    ): AppResult<UploadedObjectInfo>
}
