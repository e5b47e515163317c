/*
 * Crops the loaded image synchronously and saves it as a compressed avatar through the image
 * store. The resulting path is published in outputUri. onFailed is called when the image is not
 * ready, or when cropping or saving returns null.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.runtime.MutableState
import com.canhub.cropper.CropImageView
import com.brivirio.billiard.feature.mine.avatar.AvatarImageStore

private fun startCrop(
    cropView: MutableState<CropImageView?>,
    imageReady: MutableState<Boolean>,
    cropping: MutableState<Boolean>,
    imageStore: AvatarImageStore,
    onFailed: () -> Unit,
    outputUri: MutableState<String>,
) {
    val view = cropView.value
    if (!imageReady.value || view == null) {
        onFailed()
        return
    }
    // Every later exit path resets this flag, so it never stays set after a failure.
    cropping.value = true
    val cropped = view.getCroppedImage()
    if (cropped == null) {
        cropping.value = false
        onFailed()
        return
    }
    val uri = imageStore.saveCompressedAvatar(cropped)
    if (uri == null) {
        cropping.value = false
        onFailed()
        return
    }
    outputUri.value = uri
    cropping.value = false
}
