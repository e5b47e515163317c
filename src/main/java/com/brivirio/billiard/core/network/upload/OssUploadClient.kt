/*
 * Uploads raw bytes to a presigned URL with a synchronous HTTP PUT. The interface lets callers
 * swap out the OkHttp-backed client.
 */
package com.brivirio.billiard.core.network.upload

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** 向预签名地址上传对象 */
interface OssUploadClient {
    fun put(presignedUrl: String, contentType: String, bytes: ByteArray): Response
}

/** 以 HTTP PUT 上传原始字节，不带应用请求头 */
class OkHttpOssUploadClient(private val client: OkHttpClient) : OssUploadClient {
    /**
     * peekBody buffers the whole body before use closes the response, so the returned copy stays
     * readable. A contentType that cannot be parsed sends the body with no media type.
     */
    override fun put(presignedUrl: String, contentType: String, bytes: ByteArray): Response =
        client.newCall(
            Request.Builder()
                .url(presignedUrl)
                .put(bytes.toRequestBody(contentType.toMediaTypeOrNull()))
                .build()
        ).execute().use { it.newBuilder().body(it.peekBody(Long.MAX_VALUE)).build() }
}
