package com.brivirio.billiard.feature.mine.avatar

import java.io.IOException

/**
 * URIs are passed as strings, and deleteManaged also accepts null.
 */
interface AvatarImageStore {
    @Throws(IOException::class)
    fun createCameraOutputUri(): String
    @Throws(IOException::class)
    fun createCropOutputUri(): String
    suspend fun isLargerThan(uriValue: String, maxBytes: Long): Boolean
    suspend fun readBytes(uriValue: String): ByteArray
    fun deleteManaged(uriValue: String?)
}
