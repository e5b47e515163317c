package com.brivirio.billiard.feature.mine.ui.screen

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.canhub.cropper.CropImageView
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.avatar.AvatarImageStore

/**
 * Starts an async crop of the loaded image into a new managed output file. It returns early, with
 * no state change, if the view is not attached yet, the image has not loaded or a crop is already
 * running.
 */
private fun startAvatarCrop(
    cropViewHolder: MutableState<CropImageView?>,
    imageLoadedState: MutableState<Boolean>,
    croppingState: MutableState<Boolean>,
    avatarImageStore: AvatarImageStore,
    onCancel: () -> Unit,
    outputPath: MutableState<String>,
) {
    val cropImageView = readCropView(cropViewHolder) ?: return
    if (!isImageLoaded(imageLoadedState)) return
    if (isCropping(croppingState)) return
    // If no output location can be created, the crop is abandoned through onCancel before any
    // state is touched, so nothing needs rolling back.
    val outputUri = runCatching { avatarImageStore.createCropOutputUri() }.getOrElse {
        onCancel()
        return
    }
    // The path is recorded before the crop starts so both the rollback below and the completion
    // listener can find the file to clean up.
    setOutputPath(outputPath, outputUri)
    // Set before starting so a second tap, and the enabled checks in the bar and rotate button,
    // see the crop as in flight.
    setCropping(croppingState, true)
    val started = runCatching {
        // Writes a 256x256 WebP at quality 80 to the prepared URI. RESIZE_EXACT scales to exactly
        // that size whatever the crop window's size.
        cropImageView.croppedImageAsync(
            saveCompressFormat = avatarWebpCompressFormat(),
            saveCompressQuality = 80,
            reqWidth = 256,
            reqHeight = 256,
            options = CropImageView.RequestSizeOptions.RESIZE_EXACT,
            customOutputUri = Uri.parse(outputUri),
        )
    }
    // The crop could not be started: roll back the state and drop the prepared output file
    if (started.isFailure) {
        setCropping(croppingState, false)
        avatarImageStore.deleteManaged(readOutputPath(outputPath))
        setOutputPath(outputPath, "")
        onCancel()
    }
}

@Composable
private fun AvatarCropBarContent(
    onBack: () -> Unit,
    backgroundColor: Color,
    cropViewHolder: MutableState<CropImageView?>,
    imageLoadedState: MutableState<Boolean>,
    croppingState: MutableState<Boolean>,
    avatarImageStore: AvatarImageStore,
    onCancel: () -> Unit,
    outputPath: MutableState<String>,
) {
    BilliardTopBar(
        title = stringResource(id = R.string.mine_profile_edit_avatar_crop_title),
        onBackClick = onBack,
        backgroundColor = backgroundColor,
        contentColor = BilliardTheme.colors.onPrimary,
        actions = {
            TextButton(
                onClick = { startAvatarCrop(cropViewHolder = cropViewHolder, imageLoadedState = imageLoadedState, croppingState = croppingState, avatarImageStore = avatarImageStore, onCancel = onCancel, outputPath = outputPath) },
                enabled = isImageLoaded(imageLoadedState) && !isCropping(croppingState),
            ) {
                if (isCropping(croppingState)) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(BilliardTheme.dimens.iconTiny),
                        color = BilliardTheme.colors.onPrimary,
                        strokeWidth = ProfileEditLayout.progressStrokeWidth,
                    )
                } else {
                    Text(
                        text = stringResource(id = R.string.mine_profile_edit_avatar_crop_use),
                        color = if (isImageLoaded(imageLoadedState)) {
                            BilliardTheme.colors.onPrimary
                        } else {
                            BilliardTheme.colors.onPrimary.copy(alpha = ProfileEditLayout.disabledAlpha)
                        },
                        style = BilliardTheme.typography.body1,
                    )
                }
            }
        },
    )
}

@Composable
private fun AvatarCropContent(
    backgroundColor: Color,
    cropViewHolder: MutableState<CropImageView?>,
    onLoadFailed: () -> Unit,
    imageLoadedState: MutableState<Boolean>,
    croppingState: MutableState<Boolean>,
    onCropped: (Uri?) -> Unit,
    avatarImageStore: AvatarImageStore,
    imageUri: String,
    outputPath: MutableState<String>,
    innerPadding: PaddingValues,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .background(color = backgroundColor),
    ) {
        // The factory runs once per view, so callbacks get the MutableState holders rather than
        // their current values and read them whenever they fire.
        AndroidView(
            factory = { context ->
                createCropView(
                    backgroundColor = backgroundColor,
                    imageUri = imageUri,
                    onLoadFailed = onLoadFailed,
                    cropViewHolder = cropViewHolder,
                    onCropped = onCropped,
                    avatarImageStore = avatarImageStore,
                    imageLoadedState = imageLoadedState,
                    croppingState = croppingState,
                    outputPath = outputPath,
                    context = context,
                )
            },
            modifier = Modifier.fillMaxSize(),
        )
        // Uses the same condition as the crop button, so rotation is unavailable until the image
        // loads and while a crop runs.
        val rotateEnabled = isImageLoaded(imageLoadedState) && !isCropping(croppingState)
        IconButton(
            onClick = {
                readCropView(cropViewHolder)?.rotateImage(90)
            },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = BilliardTheme.dimens.spacingLarge)
                .size(ProfileEditLayout.avatarRotateButtonSize)
                .background(
                    color = BilliardTheme.colors.surface.copy(alpha = 0.32f),
                    shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
                ),
            enabled = rotateEnabled,
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_mine_avatar_rotate),
                contentDescription = null,
                tint = BilliardTheme.colors.primary,
            )
        }
        if (!isImageLoaded(imageLoadedState)) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(BilliardTheme.dimens.iconLarge),
                color = BilliardTheme.colors.primary,
                strokeWidth = ProfileEditLayout.progressStrokeWidth,
            )
        }
    }
}

private fun createCropView(
    backgroundColor: Color,
    imageUri: String,
    onLoadFailed: () -> Unit,
    cropViewHolder: MutableState<CropImageView?>,
    onCropped: (Uri?) -> Unit,
    avatarImageStore: AvatarImageStore,
    imageLoadedState: MutableState<Boolean>,
    croppingState: MutableState<Boolean>,
    outputPath: MutableState<String>,
    context: Context,
): CropImageView {
    return CropImageView(context).apply {
        cropShape = CropImageView.CropShape.OVAL
        setAspectRatio(1, 1)
        guidelines = CropImageView.Guidelines.ON
        setMultiTouchEnabled(true)
        setCenterMoveEnabled(true)
        isAutoZoomEnabled = true
        maxZoom = 6
        setBackgroundColor(backgroundColor.toArgb())
        // Both listeners are registered before setImageUriAsync so the load result cannot arrive
        // with no listener attached.
        setOnSetImageUriCompleteListener { view, uri, error ->
            onImageUriComplete(onLoadFailed, imageLoadedState, view, uri, error)
        }
        setOnCropImageCompleteListener { view, result ->
            onCropComplete(onCropped, avatarImageStore, onLoadFailed, croppingState, outputPath, view, result)
        }
        setImageUriAsync(Uri.parse(imageUri))
        // The view is published to the holder only after it is fully configured. Until then
        // readCropView yields null and the crop and rotate actions do nothing.
        setCropView(cropViewHolder, this)
    }
}
