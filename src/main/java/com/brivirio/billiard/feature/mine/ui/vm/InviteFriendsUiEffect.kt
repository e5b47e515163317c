/*
 * Effects for the invite friends screen: copying text, showing a toast from a string resource, or
 * sharing a web page to a WeChat scene.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.social.wechat.WechatShareScene
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface InviteFriendsUiEffect : UiEffect {
    data class CopyText(val text: String) : InviteFriendsUiEffect
    data class ShowToast(@StringRes val messageResId: Int) : InviteFriendsUiEffect
    /**
     * Title and description are passed as resource ids, so the receiver must resolve them to text,
     * while the code and URL are already plain strings.
     */
    data class ShareWebPage(
        val scene: WechatShareScene,
        val inviteCode: String,
        val inviteUrl: String,
        @StringRes val titleResId: Int,
        @StringRes val descriptionResId: Int
    ) : InviteFriendsUiEffect
}
