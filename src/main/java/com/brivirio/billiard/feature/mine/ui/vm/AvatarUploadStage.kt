/*
 * Enumerates avatar upload stages, from Idle through UpdatingProfile in order.
 */
package com.brivirio.billiard.feature.mine.ui.vm

enum class AvatarUploadStage {
    Idle,
    Reading,
    Uploading,
    UpdatingProfile,
}
