/*
 * Immutable state for the profile-edit screen, covering nickname, a mobile change verified by SMS
 * code, and avatar picking, cropping and uploading, with separate flags for loading, saving and
 * errors.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.UiState

data class ProfileEditUiState(
    val loading: Boolean = false,
    val saving: Boolean = false,
    val smsSending: Boolean = false,
    val smsCountdown: Int = 0,
    val step: ProfileEditStep = ProfileEditStep.Main,
    val nickname: String = "",
    val mobile: String = "",
    val newMobile: String = "",
    val smsCode: String = "",
    val avatarUrl: String = "",
    val avatarPreviewUri: String = "",
    val avatarChanged: Boolean = false,
    val avatarSourceDialogVisible: Boolean = false,
    val cropSourceUri: String = "",
    val pendingCameraUri: String = "",
    val uploadedAvatarUrl: String = "",
    val avatarUploadStage: AvatarUploadStage = AvatarUploadStage.Idle,
    val loadError: AppError? = null,
    val error: AppError? = null,
) : UiState {

    /**
     * Surrounding spaces in newMobile are ignored by the match, and any countdown still running,
     * even at 1, keeps this false.
     */
    val canRequestSmsCode: Boolean
        get() = !loading && !saving && !smsSending && smsCountdown == 0 &&
            MOBILE_REGEX.matches(newMobile.trim())
}
