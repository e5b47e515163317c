package com.brivirio.billiard.feature.mine.avatar

import android.graphics.Bitmap
import com.canhub.cropper.CropImageView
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

    /** Scales to OUTPUT_SIZE_PX, writes WebP at WEBP_QUALITY to a managed crop file; null on failure. */
    fun saveCompressedAvatar(bitmap: Bitmap): String?

    fun previewBitmap(uriValue: String): Bitmap?

    /** Nothing is held for a source beyond its file, which stays until deleteManaged. */
    fun release(uriValue: String?) = Unit

    fun cropAndSave(cropView: CropImageView, fileName: String, onSuccess: (String) -> Unit, onFailure: () -> Unit) {
        val uri = runCatching { cropView.getCroppedImage()?.let(::saveCompressedAvatar) }.getOrNull()
        if (uri != null) onSuccess(uri) else onFailure()
    }
}
