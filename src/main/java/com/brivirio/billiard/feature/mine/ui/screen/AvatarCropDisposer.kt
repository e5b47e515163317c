/*
 * Provides a Compose dispose hook for the avatar crop screen. It reads the crop view and the
 * output path from shared MutableState holders when disposal happens, not when the effect is set
 * up.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.canhub.cropper.CropImageView
import com.brivirio.billiard.feature.mine.avatar.AvatarImageStore

private fun cropViewOf(cropView: MutableState<CropImageView?>): CropImageView? {
    return cropView.value
}

private fun outputUriOf(outputUri: MutableState<String>): String {
    return outputUri.value
}

// Detaches the crop listeners and removes the managed output file when the crop screen leaves composition.
private fun DisposableEffectScope.disposeAvatarCrop(
    imageStore: AvatarImageStore,
    cropView: MutableState<CropImageView?>,
    outputUri: MutableState<String>,
): DisposableEffectResult = onDispose {
    cropViewOf(cropView)?.setOnSetImageUriCompleteListener(null)
    cropViewOf(cropView)?.setOnCropImageCompleteListener(null)
    // A blank path means no crop output was saved, so there is nothing for the image store to
    // delete.
    if (outputUriOf(outputUri).isNotBlank()) {
        imageStore.deleteManaged(outputUriOf(outputUri))
    }
}
