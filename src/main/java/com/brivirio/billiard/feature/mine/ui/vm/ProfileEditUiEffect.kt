package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

// 单次副作用，修改页只处理 Toast、返回与相机相册拉起。

sealed interface ProfileEditUiEffect : UiEffect {
    // 显示提示消息。
    data class ShowToast(
        val messageResId: Int,
        val messageOverride: String? = null
    ) : ProfileEditUiEffect

    // 返回上一页。
    data object NavigateBack : ProfileEditUiEffect

    // 拉起相册选择头像。
    data object LaunchAvatarGallery : ProfileEditUiEffect

    // 拉起相机头像入口。
    data class LaunchAvatarCamera(
        val outputUri: String
    ) : ProfileEditUiEffect
}
