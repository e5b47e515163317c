/*
 * Avatar limits: 8 MiB source, 1 MiB compressed, and a 256-pixel square WebP at quality 80.
 */
package com.brivirio.billiard.feature.mine.avatar

object AvatarUploadPolicy {
    const val SOURCE_MAX_BYTES = 8L * 1024L * 1024L
    const val COMPRESSED_MAX_BYTES = 1L * 1024L * 1024L
    const val OUTPUT_SIZE_PX = 256
    const val WEBP_QUALITY = 80
}
