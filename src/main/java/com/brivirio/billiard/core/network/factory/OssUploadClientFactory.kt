/*
 * Builds an upload client around a new OkHttpClient that keeps OkHttp's default settings and adds
 * no interceptors.
 */
package com.brivirio.billiard.core.network.factory

import com.brivirio.billiard.core.network.upload.OkHttpOssUploadClient
import com.brivirio.billiard.core.network.upload.OssUploadClient
import okhttp3.OkHttpClient

object OssUploadClientFactory {

    fun create(): OssUploadClient = OkHttpOssUploadClient(
        client = OkHttpClient.Builder().build()
    )

}
