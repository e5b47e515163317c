/*
 * Answers object-storage requests locally, without any network call. getPresignedUpload checks
 * that all four request fields are non-blank and builds an object key and upload URL from them.
 * uploadObject first checks the content, then reuses getPresignedUpload and passes its URL and key
 * to buildObjectUrl to produce the returned object URL.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult

class FakeObjectStorageRepository : ObjectStorageRepository {

    override suspend fun getPresignedUpload(request: PresignedUploadRequest): AppResult<PresignedUploadInfo> =
        if (
            request.moduleName.isNotBlank() &&
            request.resourcesType.isNotBlank() &&
            request.fileName.isNotBlank() &&
            request.fileType.isNotBlank()
        ) {
            val extension = request.fileType.removePrefix(".")
            // removePrefix strips only one leading dot, so fileType ".png" or "png" with module
            // "club", type "avatar" and name "a1" both give the key "club/avatar/a1.png".
            val key = "${request.moduleName}/${request.resourcesType}/${request.fileName}.$extension"
            AppResult.Success(
                PresignedUploadInfo(
                    "https://example.invalid/upload/$key",
                    "",
                    request.moduleName,
                    request.resourcesType,
                    key,
                    0L,
                    "",
                ),
            )
        } else {
            // A single blank field among the four rejects the whole request.
            AppResult.Failure(AppError.Biz("biz_oss_invalid_presigned_request"))
        }

    override suspend fun uploadObject(
        request: PresignedUploadRequest,
        content: ObjectUploadContent,
    ): AppResult<UploadedObjectInfo> {
        // Content is checked before presigning, so empty bytes report this code even when the
        // request is also invalid.
        if (content.bytes.isEmpty() || content.contentType.isBlank()) {
            return AppResult.Failure(AppError.Biz("biz_oss_invalid_upload_content"))
        }
        // A presigning failure is returned unchanged to the caller.
        val presigned = when (val result = getPresignedUpload(request)) {
            is AppResult.Success -> result.value
            is AppResult.Failure -> return result
        }
        // A null from buildObjectUrl is reported as a server error, not a business error.
        val accessUrl = buildObjectUrl(presigned.presignedUrl, presigned.fileKey)
            ?: return AppResult.Failure(AppError.Server)
        return AppResult.Success(
            UploadedObjectInfo(
                fileKey = presigned.fileKey,
                objectUrl = accessUrl,
            ),
        )
    }
}
