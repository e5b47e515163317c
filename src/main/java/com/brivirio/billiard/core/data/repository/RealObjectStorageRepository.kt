/*
 * Turns a presigned-upload request into an uploaded object in two network steps: the API service
 * issues a presigned URL and file key, then the upload client PUTs the bytes to that URL.
 * uploadObject goes through getPresignedUpload first, then uses buildObjectUrl to make the public
 * URL from the presigned URL's scheme and authority plus the file key, before any bytes are sent.
 * Results come back as AppResult: bad input gives Biz, unusable server data gives Server, and
 * other thrown exceptions give Network or Unknown. Coroutine cancellation is rethrown.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.network.api.OssApiService
import com.brivirio.billiard.core.network.dto.PresignedUrlReq
import com.brivirio.billiard.core.network.upload.OssUploadClient

import java.io.IOException
import java.net.URI
import java.util.concurrent.CancellationException

class RealObjectStorageRepository(
    private val apiService: OssApiService,
    private val uploadClient: OssUploadClient,
) : ObjectStorageRepository {

    override suspend fun getPresignedUpload(
        request: PresignedUploadRequest,
    ): AppResult<PresignedUploadInfo> {
        // Each field is trimmed, and one leading dot is removed from fileType, so " .png " and
        // "png" both send "png". The trimmed copy, not the caller's request, is what the server
        // receives.
        val normalizedRequest = request.copy(
            moduleName = request.moduleName.trim(),
            resourcesType = request.resourcesType.trim(),
            fileName = request.fileName.trim(),
            fileType = request.fileType.trim().removePrefix("."),
        )

        // The check runs after trimming, so a field of only spaces fails here without a network
        // call. A fileType of just "." also fails, because it becomes empty once the dot is
        // removed.
        if (
            normalizedRequest.moduleName.isBlank() ||
            normalizedRequest.resourcesType.isBlank() ||
            normalizedRequest.fileName.isBlank() ||
            normalizedRequest.fileType.isBlank()
        ) {
            return AppResult.Failure(AppError.Biz(message = "biz_oss_invalid_presigned_request"))
        }

        return try {
            val response = apiService.fetchPresignedUrl(
                PresignedUrlReq(
                    moduleName = normalizedRequest.moduleName,
                    resourcesType = normalizedRequest.resourcesType,
                    fileName = normalizedRequest.fileName,
                    fileType = normalizedRequest.fileType,
                ),
            )
            // A non-success code becomes a Biz error with the server's displayMessage, even if
            // data is present.
            if (response.code != SUCCESS_CODE) {
                return AppResult.Failure(AppError.Biz(message = response.displayMessage))
            }

            val data = response.data
            // Upload needs both the URL and the key, so a success code without them is a server
            // fault. contentType, expiration and uploadTip are passed through unchecked.
            if (data == null || data.presignedUrl.isBlank() || data.fileKey.isBlank()) {
                AppResult.Failure(AppError.Server)
            } else {
                AppResult.Success(
                    PresignedUploadInfo(
                        presignedUrl = data.presignedUrl,
                        contentType = data.contentType,
                        moduleName = data.moduleName,
                        resourcesType = data.resourcesType,
                        fileKey = data.fileKey,
                        expirationSeconds = data.expiration,
                        uploadTip = data.uploadTip,
                    ),
                )
            }
        } catch (cancelled: CancellationException) {
            // Rethrown so that cancellation stops the coroutine instead of being reported as a
            // network failure. This catch must stay before the general Exception catch.
            throw cancelled
        } catch (_: Exception) {
            // Any other exception, from the call or from building the result, is reported as
            // Network.
            AppResult.Failure(AppError.Network)
        }
    }

    override suspend fun uploadObject(
        request: PresignedUploadRequest,
        content: ObjectUploadContent,
    ): AppResult<UploadedObjectInfo> {
        // Content is checked before a presigned URL is requested, so empty bytes or a blank type
        // cost no round trip. The PUT uses this content type, not the one the server returns.
        if (content.bytes.isEmpty() || content.contentType.isBlank()) {
            return AppResult.Failure(AppError.Biz(message = "biz_oss_invalid_upload_content"))
        }

        // A failure here is returned unchanged, which includes validation errors for the request
        // fields.
        val presignedUpload = when (val result = getPresignedUpload(request)) {
            is AppResult.Success -> result.value
            is AppResult.Failure -> return result
        }
        // The object URL is built before the upload. A presigned URL that is not a usable http(s)
        // URL therefore fails as Server without sending any bytes.
        val objectUrl = buildObjectUrl(
            presignedUrl = presignedUpload.presignedUrl,
            fileKey = presignedUpload.fileKey,
        ) ?: return AppResult.Failure(AppError.Server)

        return try {
            val response = uploadClient.put(
                presignedUrl = presignedUpload.presignedUrl,
                contentType = content.contentType,
                bytes = content.bytes,
            )
            if (response.isSuccessful) {
                AppResult.Success(
                    UploadedObjectInfo(
                        fileKey = presignedUpload.fileKey,
                        objectUrl = objectUrl,
                    ),
                )
            } else {
                // The PUT reached the server but was rejected, so this is treated as a server
                // fault, not a network one.
                AppResult.Failure(AppError.Server)
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: IOException) {
            // Only I/O errors count as Network here. Unlike getPresignedUpload, other exceptions
            // map to Unknown.
            AppResult.Failure(AppError.Network)
        } catch (_: Exception) {
            AppResult.Failure(AppError.Unknown)
        }
    }

    private companion object {
        const val SUCCESS_CODE = 200
    }
}

// Builds the public object URL from the presigned URL's http(s) origin and the file key.
internal fun buildObjectUrl(
    presignedUrl: String,
    fileKey: String,
): String? {
    // A malformed URL gives null instead of throwing, and the caller turns that null into a Server
    // failure.
    val uri = runCatching { URI(presignedUrl) }.getOrNull() ?: return null
    // The scheme is compared and emitted in lowercase, so "HTTPS" gives "https". Any scheme other
    // than http or https is rejected.
    val scheme = uri.scheme?.lowercase()?.takeIf { it == "http" || it == "https" } ?: return null
    // rawAuthority keeps any port and user info in their encoded form. A URI without an authority,
    // such as a relative one, is rejected. The path, query and fragment of the presigned URL are
    // dropped.
    val authority = uri.rawAuthority?.takeIf { it.isNotBlank() } ?: return null
    // Leading slashes are stripped so exactly one slash joins authority and key: "/a/b.png" and
    // "a/b.png" both become ".../a/b.png".
    val objectKey = fileKey.trimStart('/')
    return "$scheme://$authority/$objectKey"
}
