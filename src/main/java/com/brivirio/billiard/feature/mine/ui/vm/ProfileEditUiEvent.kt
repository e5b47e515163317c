/*
 * Sealed set of every input the profile edit screen reports: loading and retry, the avatar flow
 * from source choice through camera or gallery result to crop outcome, nickname edits, the mobile
 * change sequence with its SMS code, and save.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEvent

// 对外 UI 事件，修改页所有用户输入与动作统一收口到此。

sealed interface ProfileEditUiEvent : UiEvent {
    data object OnEnter : ProfileEditUiEvent
    data object OnRetryLoad : ProfileEditUiEvent
    data object OnChangeAvatar : ProfileEditUiEvent
    // 关闭头像来源底部弹窗。
    data object OnDismissAvatarSource : ProfileEditUiEvent
    data object OnChooseAvatarCamera : ProfileEditUiEvent
    data object OnChooseAvatarGallery : ProfileEditUiEvent
    /**
     * Only a success flag arrives here, with no image location.
     */
    data class OnAvatarCameraResult(val success: Boolean) : ProfileEditUiEvent
    /**
     * The uri is nullable, so handlers must cover a gallery result that carries no image.
     */
    data class OnAvatarGalleryResult(val uri: String?) : ProfileEditUiEvent
    // 头像裁剪完成，携带裁剪结果 uri。
    data class OnAvatarCropCompleted(val uri: String) : ProfileEditUiEvent
    data object OnAvatarCropCancelled : ProfileEditUiEvent
    data object OnAvatarCropFailed : ProfileEditUiEvent
    data object OnAvatarCameraLaunchFailed : ProfileEditUiEvent
    data class OnNicknameChange(val value: String) : ProfileEditUiEvent
    data object OnStartChangeMobile : ProfileEditUiEvent
    data class OnNewMobileChange(val value: String) : ProfileEditUiEvent
    data class OnSmsCodeChange(val value: String) : ProfileEditUiEvent
    data object OnRequestSmsCode : ProfileEditUiEvent
    data object OnCancelChangeMobile : ProfileEditUiEvent
    data object OnSave : ProfileEditUiEvent
}
