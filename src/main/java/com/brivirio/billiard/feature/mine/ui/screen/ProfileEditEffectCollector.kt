/*
 * Turns one-shot profile-edit effects from the view model into Android actions: going back,
 * launching the gallery or camera, and showing toasts. Permission checks happen here before any
 * launch. When a permission is missing, only the matching permission launcher is started, and the
 * follow-up is left to whoever handles that launcher's result. Camera launch failures are not
 * thrown. They are sent back to the view model as an event.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.mine.ui.vm.ProfileEditUiEffect
import com.brivirio.billiard.feature.mine.ui.vm.ProfileEditUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.ProfileEditViewModel

internal fun handleProfileEditEffect(
    effect: ProfileEditUiEffect,
    context: Context,
    viewModel: ProfileEditViewModel,
    onBack: () -> Unit,
    galleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    storagePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) {
    // The when covers every effect type. For ShowToast, a non-blank messageOverride is used when
    // present, and otherwise the string resource, so an empty or blank override falls back to the
    // resource.
    when (effect) {
        ProfileEditUiEffect.NavigateBack -> onBack()
        ProfileEditUiEffect.LaunchAvatarGallery -> {
            // On Android 13 and later the picker launches with no permission check, while older
            // versions need READ_EXTERNAL_STORAGE granted first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            } else {
                storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }

        is ProfileEditUiEffect.LaunchAvatarCamera -> {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                // Both a missing camera activity and a SecurityException are reported as the same
                // OnAvatarCameraLaunchFailed event.
                try {
                    cameraLauncher.launch(effect.outputUri.toUri())
                } catch (_: ActivityNotFoundException) {
                    viewModel.onEvent(ProfileEditUiEvent.OnAvatarCameraLaunchFailed)
                } catch (_: SecurityException) {
                    viewModel.onEvent(ProfileEditUiEvent.OnAvatarCameraLaunchFailed)
                }
            } else {
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }

        is ProfileEditUiEffect.ShowToast ->
            AppToast.makeText(
                context,
                effect.messageOverride?.takeIf(String::isNotBlank) ?: context.getString(effect.messageResId),
                Toast.LENGTH_SHORT,
            ).show()
    }
}
