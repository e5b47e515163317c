/*
 * Defines the closed set of invite-friends screen events: copy and share requests, WeChat not
 * installed or failing to launch, and a wrapped WeChat share result.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.social.wechat.WechatShareEvent
import com.brivirio.billiard.core.ui.mvi.UiEvent

sealed interface InviteFriendsUiEvent : UiEvent {
    data object CopyInviteLink : InviteFriendsUiEvent
    data object ShareToWechat : InviteFriendsUiEvent
    data object ShareToMoments : InviteFriendsUiEvent
    data object WechatNotInstalled : InviteFriendsUiEvent
    data object WechatLaunchFailed : InviteFriendsUiEvent

    /**
     * Wraps a WechatShareEvent so it can pass through as an invite-friends event.
     */
    data class WechatShareResult(val event: WechatShareEvent) : InviteFriendsUiEvent
}
