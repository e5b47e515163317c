package com.brivirio.billiard.feature.mine.ui.screen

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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.brivirio.billiard.core.ui.component.BilliardTopBar
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.AvatarUploadStage
import com.brivirio.billiard.feature.mine.ui.vm.ProfileEditUiState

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
                // A non-blank local preview wins over the stored avatar URL, so a newly picked
                // image shows before the upload finishes; when the preview is blank, the saved
                // avatar shows.
                ProfileAvatarPicker(
                    imageUrl = state.avatarPreviewUri.ifBlank { state.avatarUrl },
                    enabled = !state.loading && !state.saving,
                    isUploading =
                        state.avatarUploadStage == AvatarUploadStage.Reading ||
                            state.avatarUploadStage == AvatarUploadStage.Uploading,
                    onClick = onChangeAvatar,
                )
                Spacer(Modifier.height(ProfileEditLayout.formTopSpacing))
                ProfileUsernameField(
                    value = state.nickname,
                    helper = stringResource(R.string.mine_profile_edit_nickname_hint),
                    enabled = !state.loading && !state.saving,
                    onValueChange = onNicknameChange,
                )
            }
            // Saving also stays off after a failed load, so a form that never received the stored
            // profile cannot be submitted. While saving, the disabled button ignores clicks, which
            // blocks a second submit.
            val canSave = !state.loading && !state.saving && state.loadError == null
            // The Box stacks this button over the Column at the bottom edge rather than placing it
            // after the form.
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
                // During a save the spinner takes the label's place instead of sitting beside it,
                // so the button size does not change.
                if (state.saving) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(BilliardTheme.dimens.iconSmall),
                        color = BilliardTheme.colors.onPrimary,
                        strokeWidth = ProfileEditLayout.progressStrokeWidth,
                    )
                } else {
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
