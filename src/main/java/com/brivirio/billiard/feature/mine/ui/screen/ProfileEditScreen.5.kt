package com.brivirio.billiard.feature.mine.ui.screen

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import com.canhub.cropper.CropImageView
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.mine.avatar.AvatarImageStore
import com.brivirio.billiard.feature.mine.R

private fun onCropImageLoaded(
    onError: () -> Unit,
    state: MutableState<Boolean>,
    view: CropImageView,
    uri: Uri,
    e: Exception?
) {
    // Ready is set only on a clean load; on error the state is left as it was and onError runs.
    if (e == null) {
        setCropReady(state, true)
    } else {
        onError()
    }
}

private fun onCropFinished(
    onSuccess: (String) -> Unit,
    store: AvatarImageStore,
    onFailure: () -> Unit,
    isBusy: MutableState<Boolean>,
    pendingPath: MutableState<String>,
    view: CropImageView,
    result: CropImageView.CropResult
) {
    // Busy is cleared before either branch, so the busy state ends on success and on failure
    // alike.
    setCropBusy(isBusy, false)
    val savedUri = result.uriContent?.toString().orEmpty()
    // A missing uriContent becomes an empty string, so a result with no URI counts as a failure
    // even when error is null.
    if (result.error != null || savedUri.isBlank()) {
        // The pending file is deleted before its path is reset; resetting first would lose the
        // path to delete.
        store.deleteManaged(pendingPathOf(pendingPath))
        setPendingPath(pendingPath, "")
        onFailure()
    } else {
        // On success the saved file is kept and only the pending path is reset.
        setPendingPath(pendingPath, "")
        onSuccess(savedUri)
    }
}

// API 30 起使用 WEBP_LOSSY，低版本使用已弃用的 WEBP
private fun avatarWebpCompressFormat(): Bitmap.CompressFormat {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        Bitmap.CompressFormat.WEBP_LOSSY
    } else {
        @Suppress("DEPRECATION")
        Bitmap.CompressFormat.WEBP
    }
}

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
    val fieldShape = RoundedCornerShape(ProfileEditLayout.usernameFieldRadius)
    // Page padding comes before clip and background so the rounded fill is inset; the inner
    // padding comes after it so the content stays clear of the rounded edges.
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
        // weight(1f) gives the input whatever width is left after the label and divider.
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
                    // Whitespace-only input also counts as blank and shows the placeholder.
                    if (value.isBlank()) {
                        Text(
                            text = placeholder,
                            style = BilliardTheme.typography.body0.asSingleLine(),
                            color = BilliardPalette.gray666,
                            fontWeight = FontWeight.Normal
                        )
                    }
                    // innerTextField must always be called, even while the placeholder shows, or
                    // the typed text and cursor are not drawn.
                    innerTextField()
                }
            }
        )
    }
}
