package com.brivirio.billiard.feature.mine.ui.screen

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.avatar.AvatarImageStore
import com.brivirio.billiard.feature.mine.ui.vm.ProfileEditUiEvent
import com.brivirio.billiard.feature.mine.ui.vm.ProfileEditViewModel

@Composable
fun ProfileEditScreen(
    onBack: () -> Unit,
    viewModel: ProfileEditViewModel,
    avatarImageStore: AvatarImageStore
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // The picker returns null when the user backs out, so uriString may be null.
    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        viewModel.onEvent(
            ProfileEditUiEvent.OnAvatarGalleryResult(
                uriString = uri?.toString()
            )
        )
    }
    // TakePicture reports only success. The image goes to the target URI passed at launch, so the
    // result carries no URI.
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        viewModel.onEvent(
            ProfileEditUiEvent.OnAvatarCameraResult(
                success = success
            )
        )
    }
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // After the grant, the camera choice goes back to the view model instead of launching
            // here, so the view model starts the capture the usual way.
            viewModel.onEvent(ProfileEditUiEvent.OnChooseAvatarCamera)
        } else {
            AppToast.makeText(
                context = context,
                text = context.getString(
                    R.string.mine_profile_edit_camera_permission_denied
                ),
                duration = 0
            ).show()
        }
    }
    val storagePermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // Once storage access is granted, the picker opens limited to images.
            galleryLauncher.launch(
                PickVisualMediaRequest(
                    mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly
                )
            )
        } else {
            AppToast.makeText(
                context = context,
                text = context.getString(
                    R.string.mine_profile_edit_storage_permission_denied
                ),
                duration = 0
            ).show()
        }
    }

    // Signals entry, then handles one-off effects from the view model.
    LaunchedEffect(viewModel) {
        viewModel.onEvent(ProfileEditUiEvent.OnEnter)
        viewModel.effects.collect(
            collector = ProfileEditEffectCollector(
                onBack = onBack,
                galleryLauncher = galleryLauncher,
                context = context,
                storagePermissionLauncher = storagePermissionLauncher,
                cameraLauncher = cameraLauncher,
                viewModel = viewModel,
                cameraPermissionLauncher = cameraPermissionLauncher
            )
        )
    }

    val cropSourceUri = state.cropSourceUri
    // A non-blank cropSourceUri means a crop is in progress. An empty string means none is, and
    // the edit form shows instead.
    if (cropSourceUri.isNotBlank()) {
        AvatarCropScreen(
            sourceUri = cropSourceUri,
            avatarImageStore = avatarImageStore,
            onCancel = {
                viewModel.onEvent(ProfileEditUiEvent.OnAvatarCropCancelled)
            },
            onCropped = { croppedUri ->
                viewModel.onEvent(
                    ProfileEditUiEvent.OnAvatarCropCompleted(
                        croppedUri = croppedUri
                    )
                )
            },
            onFailed = {
                viewModel.onEvent(ProfileEditUiEvent.OnAvatarCropFailed)
            }
        )
        // Returning here drops the form and the source dialog from composition while cropping, so
        // the crop screen fills the page on its own.
        return
    }

    // Tapping the avatar sends the gallery choice directly. The source dialog appears only when
    // the state flag is set.
    ProfileEditContent(
        state = state,
        onBack = onBack,
        onRetryLoad = { viewModel.onEvent(ProfileEditUiEvent.OnRetryLoad) },
        onAvatarClick = {
            viewModel.onEvent(ProfileEditUiEvent.OnChooseAvatarGallery)
        },
        onNicknameChange = { nickname ->
            viewModel.onEvent(
                ProfileEditUiEvent.OnNicknameChange(
                    nickname = nickname
                )
            )
        },
        onStartChangeMobile = {
            viewModel.onEvent(ProfileEditUiEvent.OnStartChangeMobile)
        },
        onCancelChangeMobile = {
            viewModel.onEvent(ProfileEditUiEvent.OnCancelChangeMobile)
        },
        onNewMobileChange = { mobile ->
            viewModel.onEvent(
                ProfileEditUiEvent.OnNewMobileChange(
                    mobile = mobile
                )
            )
        },
        onSmsCodeChange = { code ->
            viewModel.onEvent(
                ProfileEditUiEvent.OnSmsCodeChange(
                    smsCode = code
                )
            )
        },
        onRequestSmsCode = {
            viewModel.onEvent(ProfileEditUiEvent.OnRequestSmsCode)
        },
        onSave = { viewModel.onEvent(ProfileEditUiEvent.OnSave) }
    )

    // This is composed after the form so the dialog sits above it.
    if (state.avatarSourceDialogVisible) {
        AvatarSourceDialog(
            onChooseGallery = {
                viewModel.onEvent(ProfileEditUiEvent.OnChooseAvatarGallery)
            },
            onChooseCamera = {
                viewModel.onEvent(ProfileEditUiEvent.OnChooseAvatarCamera)
            },
            onDismiss = {
                viewModel.onEvent(ProfileEditUiEvent.OnDismissAvatarSource)
            }
        )
    }
}
