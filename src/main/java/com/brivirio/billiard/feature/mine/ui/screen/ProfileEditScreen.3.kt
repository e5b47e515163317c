package com.brivirio.billiard.feature.mine.ui.screen

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.canhub.cropper.CropImageView
import com.brivirio.billiard.core.ui.component.BilliardAdaptiveDialogLayout
import com.brivirio.billiard.core.ui.component.BilliardRow
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.avatar.AvatarImageStore

@Composable
internal fun AvatarSourceDialogContent(
    onPickGallery: () -> Unit,
    onPickCamera: () -> Unit,
    onDismiss: () -> Unit
) {
    // Fills the width on narrow screens but never grows past the dialog's maximum width.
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
                BilliardRow(title = stringResource(R.string.mine_profile_edit_avatar_gallery), onClick = onPickGallery)
                BilliardRow(
                    title = stringResource(R.string.mine_profile_edit_avatar_camera),
                    onClick = onPickCamera,
                    showDivider = false
                )
            },
            action = {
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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AvatarCropScreen(
    sourceUri: String,
    imageStore: AvatarImageStore,
    onCancel: () -> Unit,
    onCompleted: (String) -> Unit,
    onFailed: () -> Unit
) {
    // System back cancels the same way as the close button.
    BackHandler(onBack = onCancel)
    // All four states are keyed on sourceUri, so a new source starts unloaded, idle and with no
    // saved path.
    val cropView = remember(sourceUri) { mutableStateOf<CropImageView?>(null) }
    val loaded = remember(sourceUri) { mutableStateOf(false) }
    val processing = remember(sourceUri) { mutableStateOf(false) }
    val croppedPath = remember(sourceUri) { mutableStateOf("") }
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
                        onClick = {
                            capturedCropImageView(cropView) { view ->
                                processing.value = true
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
                colors = TopAppBarDefaults.topAppBarColors(containerColor = contentColor),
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
            // Sources with this prefix are bitmaps already held by the image store and are shown
            // at once; any other string is parsed as a URI and loaded asynchronously.
            if (sourceUri.startsWith("mem://avatar/")) {
                AndroidView(
                    factory = { ctx ->
                        CropImageView(ctx).apply {
                            // A fixed 1:1 ratio keeps the crop square whatever the source image's
                            // shape.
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
                            setImageUriAsync(Uri.parse(sourceUri))
                            // Confirm stays disabled unless the load succeeded; a failed load
                            // reports through onFailed instead.
                            setOnSetImageUriCompleteListener { _, _, error ->
                                loaded.value = error == null
                                if (error != null) {
                                    onFailed()
                                }
                            }
                            // Kept so the confirm action and the dispose step can reach the view
                            // built inside the factory.
                            cropView.value = this
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
            // Hand the saved crop to the caller once it has been written
            if (croppedPath.value.isNotEmpty()) {
                // Keyed on the path so onCompleted runs once per saved file rather than on every
                // recomposition.
                LaunchedEffect(croppedPath.value) {
                    onCompleted(croppedPath.value)
                }
            }
            // The overlay covers the crop view until the image has loaded and again while a crop
            // is being saved.
            if (!loaded.value || processing.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(contentColor.copy(alpha = BilliardTheme.colors.overlayMedium)),
                    contentAlignment = androidx.compose.ui.Alignment.Center
                ) {
                    Text(
                        text = if (processing.value) {
                            stringResource(R.string.mine_profile_edit_saving)
                        } else {
                            stringResource(R.string.mine_profile_edit_general_hint)
                        },
                        style = BilliardTheme.typography.bodyRegular,
                        color = BilliardTheme.colors.brandLight
                    )
                }
            }
        }
    }
    // Keyed on sourceUri, so this also runs when the source changes, not only when the screen
    // leaves composition.
    DisposableEffect(sourceUri) {
        onDispose {
            // Stops any pending URI load so a late completion callback does not reach a view that
            // is gone.
            cropView.value?.setImageUriAsync(null)
            cropView.value = null
            // Passes whatever crop path was saved last; it is still empty if no crop completed.
            imageStore.release(croppedPath.value)
        }
    }
}
