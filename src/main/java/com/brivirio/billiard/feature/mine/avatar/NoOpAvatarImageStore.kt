/*
 * AvatarImageStore that does no file work. Creating URIs, checking size and reading bytes throw
 * IllegalStateException. deleteManaged does nothing, and saving or previewing returns null. The
 * inherited cropAndSave therefore always ends in onFailure.
 */
package com.brivirio.billiard.feature.mine.avatar

import android.graphics.Bitmap

object NoOpAvatarImageStore : AvatarImageStore {
    override fun createCameraOutputUri(): String = error("Avatar image store is unavailable")
    override fun createCropOutputUri(): String = error("Avatar image store is unavailable")
    override suspend fun isLargerThan(uriValue: String, maxBytes: Long): Boolean = error("Avatar image store is unavailable")
    override suspend fun readBytes(uriValue: String): ByteArray = error("Avatar image store is unavailable")

    override fun deleteManaged(uriValue: String?) = Unit
    override fun saveCompressedAvatar(bitmap: Bitmap): String? = null
    override fun previewBitmap(uriValue: String): Bitmap? = null
}
