/*
 * Renders the profile-edit screen from the state of ProfileEditViewModel. Each user action goes
 * back to the view model as a ProfileEditUiEvent through onEvent. While the state holds a
 * non-blank crop source, a full-screen square cropper replaces the form; otherwise the form, the
 * save button and the optional avatar-source dialog are shown. One-off effects from the view model
 * are passed to handleProfileEditEffect together with the gallery, camera and permission
 * launchers, whose results come back as events. The cropping composables keep the CropImageView, a
 * loaded flag, a busy flag and an output path in remembered MutableState holders that the
 * callbacks read and write through small helper functions.
 */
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
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.ui.vm.AvatarUploadStage
import com.brivirio.billiard.feature.mine.ui.vm.ProfileEditUiState
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.viewinterop.AndroidView
import com.canhub.cropper.CropImageView
import com.brivirio.billiard.core.ui.component.BilliardAdaptiveDialogLayout
import com.brivirio.billiard.core.ui.component.BilliardRow
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.toArgb
import android.graphics.Bitmap
import android.os.Build
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.KeyboardType
import com.brivirio.billiard.core.ui.theme.asSingleLine
import androidx.compose.foundation.border
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import com.brivirio.billiard.core.common.AppError

/**
 * Stateful entry point. It builds the four activity-result launchers, starts the effect loop, and
 * then picks between the cropper and the form. The early return from the crop branch means the
 * form and the avatar-source dialog are never composed while a crop is pending.
 */
@Composable
fun ProfileEditScreen(
    onBack: () -> Unit,
    viewModel: ProfileEditViewModel,
    avatarImageStore: AvatarImageStore
) {
    // collectAsState recomposes this function on every new state value, so each branch below
    // always reads the latest snapshot.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // The photo picker returns null when the user backs out without choosing. That null is
    // forwarded as a null uri string, so the view model receives cancellations through the same
    // event as real picks.
    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        viewModel.onEvent(
            ProfileEditUiEvent.OnAvatarGalleryResult(
                uri = uri?.toString()
            )
        )
    }
    // TakePicture writes into a Uri supplied at launch time and hands back only a Boolean. The
    // event therefore carries just the success flag, not where the image was written.
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        viewModel.onEvent(
            ProfileEditUiEvent.OnAvatarCameraResult(
                success = success
            )
        )
    }
    // On grant this re-sends OnChooseAvatarCamera, so the view model runs its camera path again
    // now that the permission is held. On denial only a toast is shown and no event is sent.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // Going through the view model instead of calling cameraLauncher directly lets the
            // view model prepare whatever the TakePicture launch needs.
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
    // Unlike the camera case, a granted storage permission opens the picker directly, limited to
    // images by ImageOnly. The view model only hears about it when the picker result arrives.
    val storagePermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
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
        // OnEnter is sent in the same coroutine, just before collection starts. Because the effect
        // is keyed on viewModel, a different view model instance cancels this loop and sends
        // OnEnter again to the new one.
        viewModel.onEvent(ProfileEditUiEvent.OnEnter)
        // collect suspends for as long as this effect stays in the composition. Each effect is
        // handed over with the remembered launchers, so the effect handler can start pickers,
        // permission requests or back navigation.
        viewModel.effects.collect { effect ->
            handleProfileEditEffect(
                effect = effect,
                onBack = onBack,
                galleryLauncher = galleryLauncher,
                context = context,
                storagePermissionLauncher = storagePermissionLauncher,
                cameraLauncher = cameraLauncher,
                viewModel = viewModel,
                cameraPermissionLauncher = cameraPermissionLauncher
            )
        }
    }

    // A blank cropSourceUri means no crop is in progress; any non-blank value, whether an
    // in-memory key or a content URI, opens the cropper.
    val cropSourceUri = state.cropSourceUri
    if (cropSourceUri.isNotBlank()) {
        // All three callbacks report back as events, so leaving the crop screen depends on the
        // view model clearing cropSourceUri in response.
        AvatarCropScreen(
            sourceUri = cropSourceUri,
            imageStore = avatarImageStore,
            onCancel = {
                viewModel.onEvent(ProfileEditUiEvent.OnAvatarCropCancelled)
            },
            onCompleted = { croppedUri ->
                viewModel.onEvent(
                    ProfileEditUiEvent.OnAvatarCropCompleted(
                        uri = croppedUri
                    )
                )
            },
            onFailed = {
                viewModel.onEvent(ProfileEditUiEvent.OnAvatarCropFailed)
            }
        )
        // Returning here skips ProfileEditContent and AvatarSourceDialog for this composition, so
        // the cropper fills the whole screen.
        return
    }

    // Only the state object and plain lambdas reach the content, which keeps it free of the view
    // model and usable in the preview below.
    ProfileEditContent(
        state = state,
        onBack = onBack,
        onRetryLoad = { viewModel.onEvent(ProfileEditUiEvent.OnRetryLoad) },
        onChangeAvatar = {
            viewModel.onEvent(ProfileEditUiEvent.OnChooseAvatarGallery)
        },
        onNicknameChange = { nickname ->
            viewModel.onEvent(
                ProfileEditUiEvent.OnNicknameChange(
                    value = nickname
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
                    value = mobile
                )
            )
        },
        onSmsCodeChange = { code ->
            viewModel.onEvent(
                ProfileEditUiEvent.OnSmsCodeChange(
                    value = code
                )
            )
        },
        onRequestSmsCode = {
            viewModel.onEvent(ProfileEditUiEvent.OnRequestSmsCode)
        },
        onSave = { viewModel.onEvent(ProfileEditUiEvent.OnSave) }
    )

    // The dialog is composed over the form only while the flag is set. Its buttons send events and
    // never hide the dialog themselves, so hiding it is left to the view model changing the flag.
    if (state.avatarSourceDialogVisible) {
        AvatarSourceDialog(
            onGallery = {
                viewModel.onEvent(ProfileEditUiEvent.OnChooseAvatarGallery)
            },
            onCamera = {
                viewModel.onEvent(ProfileEditUiEvent.OnChooseAvatarCamera)
            },
            onDismiss = {
                viewModel.onEvent(ProfileEditUiEvent.OnDismissAvatarSource)
            }
        )
    }
}

// Profile edit screen body: the scaffold, the top bar, the avatar and
// nickname form, and the save button.
@Composable
private fun ProfileEditContent(
    state: ProfileEditUiState,
    onBack: () -> Unit,
    onRetryLoad: () -> Unit,
    onChangeAvatar: () -> Unit,
    onNicknameChange: (String) -> Unit,
    onStartChangeMobile: () -> Unit,
    onCancelChangeMobile: () -> Unit,
    onNewMobileChange: (String) -> Unit,
    onSmsCodeChange: (String) -> Unit,
    onRequestSmsCode: () -> Unit,
    onSave: () -> Unit,
) {
    // The Box stacks the scrolling-free form column and a save button pinned to the bottom, so the
    // button stays in place regardless of how tall the form is.
    Scaffold(
        topBar = { BilliardTopBar(title = stringResource(R.string.mine_profile_edit_title), onBack = onBack) },
        containerColor = BilliardTheme.colors.surface,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(BilliardTheme.colors.surface),
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.height(ProfileEditLayout.avatarTopSpacing))
                // The local preview URI wins over the stored URL. For example, a blank
                // avatarPreviewUri with a non-blank avatarUrl shows the URL, and when both are
                // blank the picker falls back to the default drawable.
                ProfileAvatarPicker(
                    avatarModel = state.avatarPreviewUri.ifBlank { state.avatarUrl },
                    enabled = !state.loading && !state.saving,
                    uploading =
                        state.avatarUploadStage == AvatarUploadStage.Reading ||
                            state.avatarUploadStage == AvatarUploadStage.Uploading,
                    onClick = onChangeAvatar,
                )
                Spacer(Modifier.height(ProfileEditLayout.formTopSpacing))
                // The field is disabled while the profile loads or saves, so typing cannot race
                // with either request.
                ProfileUsernameField(
                    value = state.nickname,
                    placeholder = stringResource(R.string.mine_profile_edit_nickname_hint),
                    enabled = !state.loading && !state.saving,
                    onValueChange = onNicknameChange,
                )
                Spacer(Modifier.height(BilliardTheme.dimens.spacingMedium))
                // The composable draws nothing when loadError is null. Retry is hidden while a
                // load is running, so a second request cannot be fired over the first.
                ProfileEditError(
                    e = state.loadError,
                    canRetry = !state.loading,
                    onRetry = onRetryLoad,
                )
            }
            // Any load error keeps saving disabled even after edits. For example, loading=false,
            // saving=false and loadError=Network gives canSave=false until a retry succeeds.
            val canSave = !state.loading && !state.saving && state.loadError == null
            Button(
                onClick = onSave,
                modifier =
                    Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = ProfileEditLayout.saveButtonBottomPadding)
                        .padding(horizontal = ProfileEditLayout.pageSidePadding)
                        .fillMaxWidth()
                        .height(ProfileEditLayout.saveButtonHeight),
                enabled = canSave,
                shape = RoundedCornerShape(ProfileEditLayout.saveButtonRadius),
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = BilliardPalette.color12B978,
                        contentColor = BilliardTheme.colors.onPrimary,
                        disabledContainerColor =
                            BilliardPalette.color12B978.copy(
                                alpha = ProfileEditLayout.disabledAlpha,
                            ),
                        disabledContentColor = BilliardTheme.colors.onPrimary,
                    ),
                contentPadding = PaddingValues(horizontal = BilliardTheme.dimens.spacingLarge),
            ) {
                // While saving, the label is swapped for a spinner. The button is already disabled
                // at that point because canSave is false.
                if (state.saving) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(BilliardTheme.dimens.iconSmall),
                        color = BilliardTheme.colors.onPrimary,
                        strokeWidth = ProfileEditLayout.progressStrokeWidth,
                    )
                } else {
                    // The disabled colours keep the onPrimary text colour and only fade the
                    // container, so the label stays readable when the button is inactive.
                    Text(
                        text = stringResource(R.string.mine_profile_edit_save_profile),
                        style = BilliardTheme.typography.subtitle1,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}

// Avatar picker: shows the avatar or a default image, a camera label to pick a new one,
// and an overlay with a progress indicator while uploading.
@Composable
private fun ProfileAvatarPicker(
    avatarModel: String,
    enabled: Boolean,
    uploading: Boolean,
    onClick: () -> Unit
) {
    // Children are drawn in order: the circular image surface, the camera badge at the bottom end,
    // and, last and therefore on top, the uploading overlay.
    Box(
        modifier = Modifier.size(ProfileEditLayout.avatarSize),
        contentAlignment = Alignment.Center
    ) {
        Surface(
            modifier = Modifier.matchParentSize(),
            shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
            color = BilliardTheme.colors.commentMenuSelectedBackground
        ) {
            // A blank model shows the bundled default avatar instead of handing an empty string to
            // the async image loader.
            if (avatarModel.isNotBlank()) {
                AsyncImage(
                    model = avatarModel,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle)),
                    contentScale = ContentScale.Crop
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.ic_default_avatar),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle)),
                    contentScale = ContentScale.Crop
                )
            }
        }

        // Only this badge is clickable, not the whole avatar, and clicks on it are ignored while
        // enabled is false.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .size(ProfileEditLayout.avatarLabelHeight)
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                .background(ProfileEditLayout.avatarLabelBackground)
                .clickable(enabled = enabled, onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_carme),
                contentDescription = null,
                modifier = Modifier.size(20.dp).clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle)),
                tint = Color.Unspecified
            )
        }

        // The translucent layer matches the parent size and is clipped to the same circle, so it
        // dims the avatar exactly while the spinner is shown.
        if (uploading) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        BilliardTheme.colors.brandDark.copy(alpha = 0.55f),
                        RoundedCornerShape(BilliardTheme.dimens.radiusCircle)
                    ),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(BilliardTheme.dimens.iconMedium),
                    color = BilliardTheme.colors.onPrimary,
                    strokeWidth = ProfileEditLayout.progressStrokeWidth
                )
            }
        }
    }
}

/**
 * Uses the platform Dialog, so a back press or a tap outside calls onDismiss. The two rows only
 * call their own callbacks and leave closing the dialog to the caller.
 */
@Composable
private fun AvatarSourceDialog(onGallery: () -> Unit, onCamera: () -> Unit, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(BilliardTheme.dimens.radiusLarge), color = BilliardTheme.colors.background) {
            // A fixed width from ProfileEditLayout is used here rather than a fill, so the dialog
            // keeps the same size on every screen width.
            Column(Modifier.width(ProfileEditLayout.dialogWidth).padding(ProfileEditLayout.dialogHorizontalPadding, ProfileEditLayout.dialogVerticalPadding)) {
                androidx.compose.material3.Text(stringResource(R.string.mine_avatar_source), fontSize = ProfileEditLayout.dialogTitleFontSize, fontWeight = FontWeight.Medium, color = BilliardPalette.textPrimary, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(BilliardTheme.dimens.spacingLarge))
                SourceRow(stringResource(R.string.mine_avatar_gallery), R.drawable.ic_carme, onGallery)
                Spacer(Modifier.height(BilliardTheme.dimens.spacingMedium))
                SourceRow(stringResource(R.string.mine_avatar_camera), R.drawable.ic_pai, onCamera)
            }
        }
    }
}

/**
 * Clipping comes before background and clickable so both the fill and the ripple follow the
 * rounded shape. Padding comes after clickable, so the whole padded area responds to taps.
 */
@Composable
private fun SourceRow(label: String, iconRes: Int, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusLarge))
            .background(BilliardTheme.colors.commentMenuBackground)
            .clickable(onClick = onClick)
            .padding(ProfileEditLayout.sourceRowHorizontalPadding, ProfileEditLayout.sourceRowVerticalPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(painterResource(iconRes), contentDescription = null, tint = Color.Unspecified, modifier = Modifier.size(BilliardTheme.dimens.iconMedium))
        Spacer(Modifier.width(BilliardTheme.dimens.spacingMedium))
        androidx.compose.material3.Text(label, fontSize = ProfileEditLayout.fieldFontSize, fontWeight = FontWeight.Medium, color = BilliardPalette.textPrimary)
    }
}

/**
 * An alternative source picker built on the shared adaptive dialog layout. Its width fills the
 * parent up to avatarSourceDialogMaxWidth, and the title slot is left empty.
 */
@Composable
internal fun AvatarSourceDialogContent(
    onPickGallery: () -> Unit,
    onPickCamera: () -> Unit,
    onDismiss: () -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = ProfileEditLayout.avatarSourceDialogMaxWidth),
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusExtraLarge),
        color = BilliardTheme.colors.surface
    ) {
        BilliardAdaptiveDialogLayout(
            title = {},
            content = {
                BilliardRow(label = stringResource(R.string.mine_profile_edit_avatar_gallery), onClick = onPickGallery)
                BilliardRow(
                    label = stringResource(R.string.mine_profile_edit_avatar_camera),
                    onClick = onPickCamera,
                    showDivider = false
                )
            },
            actions = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = BilliardTheme.dimens.spacingSmall,
                            vertical = BilliardTheme.dimens.spacingSmall
                        ),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = androidx.compose.ui.Alignment.Top
                ) {
                    // Cancel only calls onDismiss; neither pick callback is invoked.
                    TextButton(onClick = onDismiss) {
                        Text(text = stringResource(R.string.mine_profile_edit_tag_cancel))
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            contentModifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Square avatar cropper. The sequence is: load the source, let the user confirm, run
 * imageStore.cropAndSave, store the returned path in croppedPath, and a LaunchedEffect then
 * reports that path through onCompleted. Load or save failures go to onFailed instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AvatarCropScreen(
    sourceUri: String,
    imageStore: AvatarImageStore,
    onCancel: () -> Unit,
    onCompleted: (String) -> Unit,
    onFailed: () -> Unit
) {
    // System back is routed to the same onCancel as the ✕ button, so both exits send the
    // cancellation event.
    BackHandler(onBack = onCancel)
    // All four holders are keyed on sourceUri, so switching to another source starts from a fresh
    // state: no view, not loaded, not processing, and no path.
    val cropView = remember(sourceUri) { mutableStateOf<CropImageView?>(null) }
    val loaded = remember(sourceUri) { mutableStateOf(false) }
    val processing = remember(sourceUri) { mutableStateOf(false) }
    // Stays empty until a save succeeds. Setting it both triggers the handoff below and decides
    // what is passed to imageStore.release on disposal.
    val croppedPath = remember(sourceUri) { mutableStateOf("") }
    // The brand colour serves as the bar colour, the page background and, at half alpha, the
    // colour of the loading overlay.
    val contentColor = BilliardTheme.colors.brandDark
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onCancel) {
                        Text("✕")
                    }
                },
                actions = {
                    TextButton(
                        enabled = loaded.value && !processing.value,
                        colors = ButtonDefaults.textButtonColors(contentColor = BilliardTheme.colors.onPrimary, disabledContentColor = BilliardTheme.colors.onPrimary.copy(alpha = ProfileEditLayout.disabledAlpha)),
                        onClick = {
                            capturedCropImageView(cropView) { view ->
                                processing.value = true
                                // processing is set before the call and cleared in both callbacks.
                                // Naming the file from the current time gives each confirm a
                                // distinct file name.
                                imageStore.cropAndSave(
                                    cropView = view,
                                    fileName = "avatar_${System.currentTimeMillis()}.jpg",
                                    onSuccess = { path ->
                                        processing.value = false
                                        croppedPath.value = path
                                    },
                                    onFailure = {
                                        processing.value = false
                                        onFailed()
                                    }
                                )
                            }
                        }
                    ) {
                        Text(text = stringResource(R.string.mine_profile_edit_avatar_confirm))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = contentColor, navigationIconContentColor = BilliardTheme.colors.onPrimary),
            )
        },
        containerColor = contentColor
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = BilliardTheme.dimens.spacingMedium),
            contentAlignment = androidx.compose.ui.Alignment.Center
        ) {
            // Sources with this prefix are fetched from imageStore.previewBitmap and set
            // synchronously. Any other value is parsed as a Uri and loaded asynchronously.
            if (sourceUri.startsWith("mem://avatar/")) {
                AndroidView(
                    factory = { ctx ->
                        CropImageView(ctx).apply {
                            // The 1:1 ratio together with the fixed-ratio flag keeps the crop
                            // window square however the user drags it.
                            setAspectRatio(1, 1)
                            setFixedAspectRatio(true)
                            guidelines = CropImageView.Guidelines.ON
                            scaleType = CropImageView.ScaleType.FIT_CENTER
                            setImageBitmap(imageStore.previewBitmap(sourceUri))
                            // A bitmap set directly reports no load callback
                            loaded.value = true
                            cropView.value = this
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                AndroidView(
                    factory = { ctx ->
                        CropImageView(ctx).apply {
                            setAspectRatio(1, 1)
                            setFixedAspectRatio(true)
                            guidelines = CropImageView.Guidelines.ON
                            scaleType = CropImageView.ScaleType.FIT_CENTER
                            // Asynchronous load. The listener below sets loaded only when there is
                            // no error; on failure loaded stays false, so the overlay remains and
                            // onFailed is reported.
                            setImageUriAsync(Uri.parse(sourceUri))
                            setOnSetImageUriCompleteListener { _, _, error ->
                                loaded.value = error == null
                                if (error != null) {
                                    onFailed()
                                }
                            }
                            // Storing the view lets the confirm button reach it, and lets the
                            // disposal step clear its image.
                            cropView.value = this
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
            // Hand the saved crop to the caller once it has been written
            if (croppedPath.value.isNotEmpty()) {
                // Keying on the path makes onCompleted run once for each distinct saved path, not
                // on every recomposition.
                LaunchedEffect(croppedPath.value) {
                    onCompleted(croppedPath.value)
                }
            }
            // The overlay covers the cropper until the image has loaded and again during saving;
            // the text shows the saving message only in the second case.
            if (!loaded.value || processing.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(contentColor.copy(alpha = 0.5f)),
                    contentAlignment = androidx.compose.ui.Alignment.Center
                ) {
                    Text(
                        text = if (processing.value) {
                            stringResource(R.string.mine_profile_edit_saving)
                        } else {
                            stringResource(R.string.mine_profile_edit_general_hint)
                        },
                        style = BilliardTheme.typography.body1,
                        color = BilliardTheme.colors.onPrimary
                    )
                }
            }
        }
    }
    // Runs when the cropper leaves the composition or sourceUri changes. It clears the view's
    // image, drops the holder, and passes whatever croppedPath holds at that moment to
    // imageStore.release.
    DisposableEffect(sourceUri) {
        onDispose {
            cropView.value?.setImageUriAsync(null)
            cropView.value = null
            imageStore.release(croppedPath.value)
        }
    }
}

/**
 * Starts an oval crop into a file prepared by the store. It returns silently when there is no
 * view, the image has not loaded, or a crop is already running. The outcome arrives later through
 * the completion listener registered in createCropView, which hands it to onCropFinished.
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
    // If the output URI cannot be created, the user is sent back through onCancel, and no state
    // has been changed yet.
    val outputUri = runCatching { avatarImageStore.createCropOutputUri() }.getOrElse {
        onCancel()
        return
    }
    // The path and the busy flag are set before the crop starts, so onCropFinished can find the
    // file to delete and can clear the flag, whichever way the crop ends.
    setOutputPath(outputPath, outputUri)
    setCropping(croppingState, true)
    // Asks for an exact 256 by 256 WEBP written to the prepared URI with compress quality 80.
    // RESIZE_EXACT scales the cropped region to those dimensions whatever its size on screen.
    val started = runCatching {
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

/**
 * Top bar for the oval cropper. Its action button uses the same loaded and not-cropping checks as
 * the early returns in startAvatarCrop, and shows a spinner in place of the label while a crop
 * runs.
 */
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
        onBack = onBack,
        containerColor = backgroundColor,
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
                    // The label dims until the image has loaded, matching the disabled state of
                    // the surrounding button.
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

/**
 * Hosts the oval CropImageView built by createCropView. A rotate button sits at the bottom, and a
 * spinner is shown at the centre until the image has loaded.
 */
@Composable
private fun AvatarCropContent(
    backgroundColor: Color,
    cropViewHolder: MutableState<CropImageView?>,
    onLoadFailed: () -> Unit,
    imageLoadedState: MutableState<Boolean>,
    croppingState: MutableState<Boolean>,
    onCropped: (String) -> Unit,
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
        // The factory runs once per AndroidView instance, and createCropView stores the new view
        // in cropViewHolder so the bar and rotate button can reach it.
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
        // Rotation is blocked before loading and while a crop runs, so the image cannot turn under
        // an in-flight crop.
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

/**
 * Builds an oval, 1:1 crop view with multi-touch, centre-move and auto-zoom enabled and a zoom cap
 * of 6. Both listeners are registered before setImageUriAsync, so neither the load result nor the
 * crop result can arrive before there is a handler for it.
 */
private fun createCropView(
    backgroundColor: Color,
    imageUri: String,
    onLoadFailed: () -> Unit,
    cropViewHolder: MutableState<CropImageView?>,
    onCropped: (String) -> Unit,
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
        // The view needs an ARGB Int, so the Compose Color is converted with toArgb.
        setBackgroundColor(backgroundColor.toArgb())
        setOnSetImageUriCompleteListener { view, uri, error ->
            onCropImageLoaded(onLoadFailed, imageLoadedState, view, uri, error)
        }
        setOnCropImageCompleteListener { view, result ->
            onCropFinished(onCropped, avatarImageStore, onLoadFailed, croppingState, outputPath, view, result)
        }
        setImageUriAsync(Uri.parse(imageUri))
        setCropView(cropViewHolder, this)
    }
}

/**
 * A successful load marks the image ready. On error, onError runs and the flag keeps its current
 * value.
 */
private fun onCropImageLoaded(
    onError: () -> Unit,
    state: MutableState<Boolean>,
    view: CropImageView,
    uri: Uri,
    e: Exception?
) {
    if (e == null) {
        setCropReady(state, true)
    } else {
        onError()
    }
}

/**
 * Always clears the busy flag first. It succeeds only when the result has no error and a non-blank
 * uriContent. For example, error=null with uriContent=null gives savedUri="", which takes the
 * failure branch and deletes the pending file.
 */
private fun onCropFinished(
    onSuccess: (String) -> Unit,
    store: AvatarImageStore,
    onFailure: () -> Unit,
    isBusy: MutableState<Boolean>,
    pendingPath: MutableState<String>,
    view: CropImageView,
    result: CropImageView.CropResult
) {
    setCropBusy(isBusy, false)
    val savedUri = result.uriContent?.toString().orEmpty()
    if (result.error != null || savedUri.isBlank()) {
        store.deleteManaged(pendingPathOf(pendingPath))
        setPendingPath(pendingPath, "")
        onFailure()
    } else {
        // On success the pending path is cleared without deleting the file, because the saved crop
        // is handed on through onSuccess.
        setPendingPath(pendingPath, "")
        onSuccess(savedUri)
    }
}

// State holders of the crop view, read and written by the crop callbacks.
private inline fun capturedCropImageView(holder: MutableState<CropImageView?>, block: (CropImageView) -> Unit) {
    // The block runs only when the holder has a view, so callers never deal with null themselves.
    holder.value?.let(block)
}
private fun readCropView(holder: MutableState<CropImageView?>): CropImageView? = holder.value
private fun setCropView(holder: MutableState<CropImageView?>, view: CropImageView) { holder.value = view }
private fun isImageLoaded(state: MutableState<Boolean>): Boolean = state.value
private fun isCropping(state: MutableState<Boolean>): Boolean = state.value
/**
 * setCropping, setCropReady and setCropBusy differ only in name: each writes the given Boolean
 * into whichever holder is passed.
 */
private fun setCropping(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setCropReady(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setCropBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * readOutputPath and pendingPathOf both return the same String holder's value, which is the path
 * that startAvatarCrop stored.
 */
private fun readOutputPath(state: MutableState<String>): String = state.value
private fun pendingPathOf(state: MutableState<String>): String = state.value
private fun setOutputPath(state: MutableState<String>, value: String) { state.value = value }
private fun setPendingPath(state: MutableState<String>, value: String) { state.value = value }

// API 30 起使用 WEBP_LOSSY，低版本使用已弃用的 WEBP
private fun avatarWebpCompressFormat(): Bitmap.CompressFormat {
    // The check is made at run time. A device on API 29, for example, takes the else branch, and
    // the suppression covers only that deprecated constant.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        Bitmap.CompressFormat.WEBP_LOSSY
    } else {
        @Suppress("DEPRECATION")
        Bitmap.CompressFormat.WEBP
    }
}

/**
 * A full-width section label in the secondary text colour, inset by pageSidePadding so it lines up
 * with the other sections.
 */
@Composable
private fun ProfileSectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = ProfileEditLayout.pageSidePadding),
        style = BilliardTheme.typography.body2,
        color = BilliardTheme.colors.secondaryText
    )
}

/**
 * @param value 当前昵称输入值。
 * @param placeholder 输入为空时显示的占位文字。
 * @param enabled 是否允许编辑昵称。
 * @param onValueChange 昵称变更回调。
 */
@Composable
private fun ProfileUsernameField(
    value: String,
    placeholder: String,
    enabled: Boolean,
    onValueChange: (String) -> Unit
) {
    // The same shape is used for clipping, so the background follows the rounded corners.
    val fieldShape = RoundedCornerShape(ProfileEditLayout.usernameFieldRadius)
    // The outer padding insets the grey field from the screen edges. The padding after background
    // then insets the label and text inside the field.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = ProfileEditLayout.pageSidePadding)
            .height(ProfileEditLayout.usernameFieldHeight)
            .clip(fieldShape)
            .background(BilliardPalette.background)
            .padding(horizontal = ProfileEditLayout.usernameFieldHorizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Layout from start to end: a fixed label, a short vertical divider with equal gaps on
        // each side, and the text field taking the rest of the width through weight.
        Text(
            text = stringResource(R.string.mine_profile_edit_nickname),
            style = BilliardTheme.typography.body0.asSingleLine(),
            color = BilliardPalette.black,
            fontWeight = FontWeight.Normal
        )
        Spacer(Modifier.width(ProfileEditLayout.usernameLabelGap))
        Box(
            modifier = Modifier
                .width(ProfileEditLayout.usernameDividerWidth)
                .height(ProfileEditLayout.usernameDividerHeight)
                .background(ProfileEditLayout.usernameDividerColor)
        )
        Spacer(Modifier.width(ProfileEditLayout.usernameLabelGap))
        // No length limit or filtering is applied here; every keystroke is passed straight to
        // onValueChange.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            enabled = enabled,
            modifier = Modifier.weight(1f),
            textStyle = BilliardTheme.typography.body0.copy(
                color = BilliardPalette.black,
                fontWeight = FontWeight.Normal
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
            singleLine = true,
            decorationBox = { innerTextField ->
                Box(
                    contentAlignment = Alignment.CenterStart
                ) {
                    // isBlank also treats whitespace as empty, so a value such as "  " still shows
                    // the placeholder beneath the text field.
                    if (value.isBlank()) {
                        Text(
                            text = placeholder,
                            style = BilliardTheme.typography.body0.asSingleLine(),
                            color = BilliardPalette.gray666,
                            fontWeight = FontWeight.Normal
                        )
                    }
                    innerTextField()
                }
            }
        )
    }
}

// Bordered, padded single-line text field whose placeholder shows while the value is blank.
@Composable
private fun ProfileEditInput(
    value: String,
    placeholder: String,
    enabled: Boolean,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChange: (String) -> Unit,
) {
    // Padding on the outer Box spaces the field from its surroundings. The border is drawn on the
    // field itself and is followed by inner padding, so typed text sits inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(ProfileEditLayout.inputOuterHeight)
            .padding(horizontal = ProfileEditLayout.inputHorizontalPadding)
            .padding(top = ProfileEditLayout.inputTopPadding),
        contentAlignment = Alignment.CenterStart,
    ) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = ProfileEditLayout.inputBorderWidth,
                    color = ProfileEditLayout.inputBorderColor,
                    shape = RoundedCornerShape(ProfileEditLayout.inputRadius),
                )
                .padding(horizontal = ProfileEditLayout.inputTextPadding),
            enabled = enabled,
            readOnly = false,
            textStyle = BilliardTheme.typography.body1.copy(
                color = BilliardTheme.colors.primaryText,
                fontWeight = FontWeight.Medium,
            ),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The placeholder is drawn first and the real text field on top, so the caret
                    // stays usable while the hint is visible.
                    if (value.isBlank()) {
                        Text(
                            text = placeholder,
                            color = BilliardTheme.colors.secondaryText,
                            style = BilliardTheme.typography.body1,
                        )
                    }
                    innerTextField()
                }
            },
        )
    }
}

/**
 * Shows a mobile label above the stored number, masked by maskMobileOrNull, or the unbound text
 * when that returns null.
 */
@Composable
private fun ProfileMobileSection(mobile: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = ProfileEditLayout.pageSidePadding,
                top = ProfileEditLayout.mobileSectionTop,
                end = ProfileEditLayout.pageSidePadding
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.mine_profile_edit_mobile),
            color = BilliardTheme.colors.secondaryText,
            style = BilliardTheme.typography.body2
        )
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
        // For example, "13800138000" is shown as "138****8000", and a blank or whitespace-only
        // value shows the unbound string.
        Text(
            text = mobile.maskMobileOrNull() ?: stringResource(R.string.mine_profile_edit_mobile_unbound),
            color = BilliardTheme.colors.primaryText,
            fontWeight = FontWeight.Medium,
            style = BilliardTheme.typography.body1
        )
    }
}

/**
 * Change-mobile form: a header with a cancel link, a phone-number input, and an SMS-code row.
 * Every input is locked while loading or saving, and whether the send button is enabled comes from
 * state.canRequestSmsCode.
 */
@Composable
private fun ProfileChangeMobileSection(
    state: ProfileEditUiState,
    onCancelChangeMobile: () -> Unit,
    onNewMobileChange: (String) -> Unit,
    onSmsCodeChange: (String) -> Unit,
    onRequestSmsCode: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = ProfileEditLayout.pageSidePadding,
                    top = ProfileEditLayout.mobileSectionTop,
                    end = ProfileEditLayout.pageSidePadding
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.mine_profile_edit_change_mobile),
                color = BilliardTheme.colors.secondaryText,
                style = BilliardTheme.typography.body2
            )
            Text(
                text = stringResource(R.string.common_cancel),
                modifier = Modifier.clickable(
                    enabled = !state.loading && !state.saving,
                    onClick = onCancelChangeMobile
                ),
                color = BilliardTheme.colors.primary,
                style = BilliardTheme.typography.body2
            )
        }
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
        ProfileEditInput(
            value = state.newMobile,
            placeholder = stringResource(R.string.mine_profile_edit_mobile_hint),
            enabled = !state.loading && !state.saving,
            keyboardType = KeyboardType.Phone,
            onValueChange = onNewMobileChange
        )
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
        ProfileSmsCodeInput(
            value = state.smsCode,
            enabled = !state.loading && !state.saving,
            buttonEnabled = state.canRequestSmsCode,
            buttonText = when {
                state.smsSending -> stringResource(R.string.common_loading)
                state.smsCountdown > 0 -> stringResource(R.string.mine_profile_edit_sms_countdown, state.smsCountdown)
                else -> stringResource(R.string.mine_profile_edit_get_sms_code)
            },
            onValueChange = onSmsCodeChange,
            onRequestSmsCode = onRequestSmsCode
        )
    }
}

// Row for the SMS verification code: a text field beside a send-code button.
@Composable
private fun ProfileSmsCodeInput(
    value: String,
    enabled: Boolean,
    buttonEnabled: Boolean,
    buttonText: String,
    onValueChange: (String) -> Unit,
    onRequestSmsCode: () -> Unit
) {
    // A weighted, bordered input box sits beside a fixed-width send button, with the input taking
    // the width the button leaves free.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = ProfileEditLayout.inputHorizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .height(ProfileEditLayout.inputOuterHeight)
                .padding(end = ProfileEditLayout.inputHorizontalPadding)
                .padding(top = ProfileEditLayout.inputTopPadding)
                .border(
                    width = ProfileEditLayout.inputBorderWidth,
                    color = ProfileEditLayout.inputBorderColor,
                    shape = RoundedCornerShape(ProfileEditLayout.inputRadius)
                ),
            contentAlignment = Alignment.TopStart
        ) {
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                enabled = enabled,
                singleLine = true,
                textStyle = BilliardTheme.typography.body1.copy(
                    color = BilliardTheme.colors.primaryText,
                    fontWeight = FontWeight.Medium
                ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                decorationBox = { innerTextField ->
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        if (value.isBlank()) {
                            Text(
                                text = stringResource(R.string.mine_profile_edit_sms_code_hint),
                                color = BilliardTheme.colors.secondaryText,
                                style = BilliardTheme.typography.body1
                            )
                        }
                        innerTextField()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ProfileEditLayout.inputInnerHeight)
                    .align(Alignment.CenterStart)
                    .padding(
                        start = ProfileEditLayout.inputTextPadding,
                        end = ProfileEditLayout.smsButtonWidth + ProfileEditLayout.inputTextPadding
                    )
            )
        }
        // When enabled, the button uses the SMS button colour with a transparent border. When
        // disabled, it switches to the page background with a visible border and secondary text,
        // and taps are ignored.
        Box(
            modifier = Modifier
                .padding(end = ProfileEditLayout.smsButtonEndPadding)
                .width(ProfileEditLayout.smsButtonWidth)
                .height(ProfileEditLayout.inputInnerHeight)
                .clip(RoundedCornerShape(ProfileEditLayout.inputRadius))
                .background(
                    if (buttonEnabled) {
                        ProfileEditLayout.smsButtonColor
                    } else {
                        BilliardTheme.colors.background
                    }
                )
                .border(
                    width = ProfileEditLayout.inputBorderWidth,
                    color = if (buttonEnabled) {
                        Color.Transparent
                    } else {
                        ProfileEditLayout.inputBorderColor
                    },
                    shape = RoundedCornerShape(ProfileEditLayout.inputRadius)
                )
                .clickable(enabled = buttonEnabled, onClick = onRequestSmsCode),
            contentAlignment = Alignment.Center
        ) {
            // A single line with an ellipsis keeps long button texts, such as the countdown,
            // inside smsButtonWidth.
            Text(
                text = buttonText,
                color = if (buttonEnabled) {
                    BilliardTheme.colors.onPrimary
                } else {
                    BilliardTheme.colors.secondaryText
                },
                style = BilliardTheme.typography.body2,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Draws nothing for a null error. Otherwise it shows a tinted row with the mapped message and,
 * when canRetry is true, a clickable retry link.
 */
@Composable
private fun ProfileEditError(
    e: AppError?,
    canRetry: Boolean,
    onRetry: () -> Unit
) {
    if (e == null) return

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = ProfileEditLayout.pageSidePadding)
            .background(
                color = BilliardTheme.colors.error.copy(alpha = ProfileEditLayout.errorBackgroundAlpha),
                shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
            )
            .padding(BilliardTheme.dimens.spacingMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            modifier = Modifier.weight(1f),
            text = errorText(e),
            color = BilliardTheme.colors.error,
            style = BilliardTheme.typography.body2
        )

        if (canRetry) {
            Text(
                text = stringResource(R.string.common_retry),
                color = BilliardTheme.colors.primary,
                style = BilliardTheme.typography.body2,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.clickable(onClick = onRetry)
            )
        }
    }
}

/**
 * The when is used as a return value without an else branch, so it must cover every AppError case.
 * Any new case needs its own branch here.
 */
@Composable
private fun errorText(e: AppError): String {
    return when (e) {
        AppError.Auth -> stringResource(R.string.common_auth_error)
        AppError.Network -> stringResource(R.string.common_network_error)
        AppError.Server -> stringResource(R.string.common_server_error)
        is AppError.Biz -> e.message.ifBlank { stringResource(R.string.common_unknown_error) }
        AppError.Unknown -> stringResource(R.string.common_unknown_error)
    }
}

// Keeps the first three and last four characters; values that already contain '*' pass through.
private fun String.maskMobileOrNull(): String? {
    // Surrounding spaces are trimmed before the checks, so " 13800138000 " masks the same way as
    // the trimmed number.
    val phone = trim()
    if (phone.isBlank()) return null
    // Values that already contain an asterisk are treated as masked and returned unchanged.
    if (phone.contains("*")) return phone
    // At exactly 7 characters the kept parts cover the whole string. For example, "1234567"
    // becomes "123****4567", and a 5-character value becomes "****".
    return if (phone.length >= 7) {
        "${phone.take(3)}****${phone.takeLast(4)}"
    } else {
        "****"
    }
}

/**
 * Renders the form with all callbacks as no-ops and every other state field at its constructor
 * default.
 */
@Preview(showBackground = true)
@Composable
private fun ProfileEditContentPreview() {
    val state = ProfileEditUiState(
        nickname = "askjdlkas",
        mobile = "13800138000"
    )
    // The arguments are positional and follow ProfileEditContent's parameter order: onBack first
    // and onSave last.
    ProfileEditContent(
        state,
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {}
    )
}
