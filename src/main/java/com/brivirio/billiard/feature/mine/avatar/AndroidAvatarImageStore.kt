/*
 * Implements AvatarImageStore on top of the app cache directory and the content resolver.
 * createManagedUri creates each camera, crop and compressed output: it makes a temp file under the
 * profile-avatar cache folder, exposes it through a FileProvider URI and records it in
 * managedFiles. deleteManaged removes only files recorded there. The size check, byte read and
 * preview accept any readable URI; the size check and byte read run on the IO dispatcher.
 */
package com.brivirio.billiard.feature.mine.avatar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class AndroidAvatarImageStore @Inject constructor(
    @param:ApplicationContext private val context: Context
) : AvatarImageStore {

    /**
     * Maps each URI string from createManagedUri to its file. Every access synchronizes on this
     * map, and entries leave it only through deleteManaged.
     */
    private val managedFiles = mutableMapOf<String, File>()

    @Throws(IOException::class)
    override fun createCameraOutputUri(): String =
        createManagedUri(CAMERA_PREFIX, CAMERA_SUFFIX).toString()

    @Throws(IOException::class)
    override fun createCropOutputUri(): String =
        createManagedUri(CROP_PREFIX, WEBP_SUFFIX).toString()

    override suspend fun isLargerThan(uriValue: String, maxBytes: Long): Boolean = withContext(Dispatchers.IO) {
        // A negative limit throws IllegalArgumentException before any I/O.
        require(maxBytes >= 0L) { "maxBytes must not be negative" }
        val uri = Uri.parse(uriValue)
        // First tries the asset descriptor length, then the file descriptor statSize. A negative
        // value counts as unknown and moves on to the next source.
        val descriptorSize = context.contentResolver.openAssetFileDescriptor(uri, "r")
            ?.use { descriptor -> descriptor.length }
            ?.takeIf { it >= 0L }
            ?: context.contentResolver.openFileDescriptor(uri, "r")
                ?.use { descriptor -> descriptor.statSize }
                ?.takeIf { it >= 0L }
        if (descriptorSize != null) {
            return@withContext descriptorSize > maxBytes
        }

        // Some providers report no descriptor length; stop as soon as the source proves it is too large.
        val input = context.contentResolver.openInputStream(uri)
            ?: error("Unable to open avatar image")
        input.use { stream ->
            val buffer = ByteArray(SIZE_CHECK_BUFFER_BYTES)
            var readTotal = 0L
            // Reading stops as soon as the running total passes maxBytes. With maxBytes 10000, a
            // long stream reads 8192 and then 16384 bytes and returns true. A 9000-byte stream
            // reads 8192, then 808, then hits -1 and returns false.
            while (readTotal <= maxBytes) {
                val bytesRead = stream.read(buffer)
                if (bytesRead < 0) return@use false
                readTotal += bytesRead
            }
            true
        }
    }

    /**
     * Loads the whole source into memory and applies no size limit of its own. A null stream
     * throws IllegalStateException.
     */
    override suspend fun readBytes(uriValue: String): ByteArray = withContext(Dispatchers.IO) {
        val uri = Uri.parse(uriValue)
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: error("Unable to open avatar image")
    }

    override fun deleteManaged(uriValue: String?) {
        // Blank URIs, and URIs this store did not create, are ignored, so such URIs are never
        // deleted here.
        if (uriValue.isNullOrBlank()) return
        val file = synchronized(managedFiles) {
            managedFiles.remove(uriValue)
        } ?: return
        // The entry is already untracked at this point, so a failed delete is swallowed and is
        // never retried.
        runCatching { file.delete() }
    }

    /**
     * Any failure ends as null, whether in scaling, file creation or a false compress result.
     */
    override fun saveCompressedAvatar(bitmap: Bitmap): String? = runCatching {
        val size = AvatarUploadPolicy.OUTPUT_SIZE_PX
        val scaled = Bitmap.createScaledBitmap(bitmap, size, size, true)
        val uri = createManagedUri(CROP_PREFIX, WEBP_SUFFIX)
        // getValue relies on the entry that createManagedUri stored just above.
        val file = synchronized(managedFiles) { managedFiles.getValue(uri.toString()) }
        // WEBP_LOSSY exists from API 30 (R) onward; older releases fall back to the deprecated
        // WEBP format.
        val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Bitmap.CompressFormat.WEBP_LOSSY
            else @Suppress("DEPRECATION") Bitmap.CompressFormat.WEBP
        try {
            file.outputStream().use { check(scaled.compress(format, AvatarUploadPolicy.WEBP_QUALITY, it)) }
        } catch (e: Throwable) {
            deleteManaged(uri.toString())
            throw e
        }
        uri.toString()
    }.getOrNull()

    /**
     * Decodes the image at full size. An open error, a decode error or a null stream all give
     * null.
     */
    override fun previewBitmap(uriValue: String): Bitmap? = runCatching {
        context.contentResolver.openInputStream(Uri.parse(uriValue))?.use(BitmapFactory::decodeStream)
    }.getOrNull()

    @Throws(IOException::class)
    private fun createManagedUri(prefix: String, suffix: String): Uri {
        val directory = File(context.cacheDir, CACHE_DIRECTORY)
        // Fails with IllegalStateException only when the folder is missing and mkdirs cannot
        // create it.
        if (!directory.exists() && !directory.mkdirs()) {
            error("Unable to create avatar cache directory")
        }
        val file = File.createTempFile(prefix, suffix, directory)
        // The authority is the package name plus FILE_PROVIDER_SUFFIX. It must match a
        // FileProvider declared for the app, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}$FILE_PROVIDER_SUFFIX",
            file
        )
        synchronized(managedFiles) {
            managedFiles[uri.toString()] = file
        }
        return uri
    }

    companion object {
        private const val CACHE_DIRECTORY = "profile-avatar"
        private const val CAMERA_PREFIX = "camera_"
        private const val CAMERA_SUFFIX = ".jpg"
        private const val CROP_PREFIX = "crop_"
        private const val SIZE_CHECK_BUFFER_BYTES = 8 * 1024
        private const val WEBP_SUFFIX = ".webp"
        const val FILE_PROVIDER_SUFFIX = ".billiard.fileprovider"
    }
}
