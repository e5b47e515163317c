/*
 * Extension on ProfileEditViewModel that carries out the final save of an edited profile. When an
 * avatar is to be sent, resolveAvatarUrl runs first and a null result ends the save here. The
 * stage then moves to UpdatingProfile before the repository call. A true success resets the edit
 * form, deletes the preview image and emits a toast then NavigateBack. A false result or a Failure
 * only clears saving and the stage and shows a failure toast.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.auth.AuthSessionEvents
import com.brivirio.billiard.feature.mine.R

/**
 * 提交资料修改：按需先取得头像地址，再更新用户资料，并根据结果同步界面状态与提示。
 */
internal suspend fun ProfileEditViewModel.submitProfileUpdate(
    shouldSubmitAvatar: Boolean,
    nicknameToSubmit: String?,
    mobileToSubmit: String?,
    smsCodeToSubmit: String?,
    isChangingMobile: Boolean,
    trimmedNickname: String,
    isMobileChanged: Boolean,
    trimmedMobile: String
) {
    // A null avatar URL returns before any state change in this function, leaving saving and the
    // stage as resolveAvatarUrl left them.
    val avatarUrlToSubmit = if (shouldSubmitAvatar) {
        resolveAvatarUrl() ?: return
    } else {
        null
    }

    setState {
        copy(
            avatarUploadStage = AvatarUploadStage.UpdatingProfile
        )
    }

    val result = dataRepository.updateUserProfile(
        nickname = nicknameToSubmit,
        mobile = mobileToSubmit,
        smsCode = smsCodeToSubmit,
        avatarUrl = avatarUrlToSubmit
    )
    when (result) {
        is AppResult.Success -> {
            // Success carries a Boolean; false is handled as a failed save but, unlike Failure,
            // stores no error in state.
            if (result.value) {
                if (isChangingMobile) {
                    resetSmsRequestState()
                }
                if (nicknameToSubmit != null) {
                    originalNickname = trimmedNickname
                }
                // The preview URI is read before the state reset blanks it, so the managed file
                // can still be deleted afterwards.
                val previewUri = state.value.avatarPreviewUri
                setState {
                    copy(
                        saving = false,
                        error = null,
                        mobile = if (isMobileChanged) trimmedMobile else mobile,
                        avatarUrl = avatarUrlToSubmit ?: avatarUrl,
                        step = ProfileEditStep.Main,
                        nickname = trimmedNickname,
                        newMobile = "",
                        smsCode = "",
                        avatarPreviewUri = "",
                        avatarChanged = false,
                        uploadedAvatarUrl = "",
                        avatarUploadStage = AvatarUploadStage.Idle
                    )
                }
                avatarImageStore.deleteManaged(previewUri)
                AuthSessionEvents.notifyProfileUpdated()
                sendEffect(ProfileEditUiEffect.ShowToast(messageResId = R.string.mine_profile_edit_save_success))
                sendEffect(ProfileEditUiEffect.NavigateBack)
            } else {
                setState { copy(saving = false, avatarUploadStage = AvatarUploadStage.Idle) }
                sendEffect(ProfileEditUiEffect.ShowToast(messageResId = R.string.mine_profile_edit_save_failed))
            }
        }
        is AppResult.Failure -> {
            setState {
                copy(
                    saving = false,
                    avatarUploadStage = AvatarUploadStage.Idle,
                    error = result.error
                )
            }
            sendEffect(result.error.toToastEffect())
        }
    }
}
