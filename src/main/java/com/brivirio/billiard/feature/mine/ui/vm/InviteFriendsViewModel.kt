/*
 * Turns invite-page events into state changes and one-shot effects for copying the invite link or
 * sharing it through WeChat. The invite URL is read once from the current config at construction.
 * A share records a pending channel and sets shareInProgress, then emits a ShareWebPage effect. A
 * later WechatShareResult, WechatNotInstalled or WechatLaunchFailed event uses that channel to
 * report, ends the flow through completeShare and shows a toast. Those callbacks do nothing when
 * no channel is pending.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.data.repository.ConfigRepository
import com.brivirio.billiard.core.data.repository.FakeConfigRepository
import com.brivirio.billiard.core.social.wechat.WechatShareEvent
import com.brivirio.billiard.core.social.wechat.WechatShareScene
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.mine.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import com.brivirio.billiard.core.ui.R as CommonR

@HiltViewModel
class InviteFriendsViewModel @Inject constructor(
    configRepository: ConfigRepository,
) : MviViewModel<InviteFriendsUiState, InviteFriendsUiEvent, InviteFriendsUiEffect>(
    InviteFriendsUiState(),
) {

    /**
     * Holds "wechat" or "moments" while a share is in flight and null otherwise, so a duplicate or
     * late WeChat callback finds nothing and is dropped.
     */
    private var pendingShareChannel: String? = null

    init {
        // A null config, null URL or whitespace-only URL all become empty here, leaving the
        // state's default inviteUrl in place.
        val fromConfig = configRepository.getCurrentConfig()?.invitationShareUrl?.trim().orEmpty()
        if (fromConfig.isNotEmpty()) {
            setState { copy(inviteUrl = fromConfig) }
        }
    }

    constructor() : this(FakeConfigRepository())

    override fun onEvent(event: InviteFriendsUiEvent) {
        when (event) {
            InviteFriendsUiEvent.CopyInviteLink -> {
                reportShare(channel = "copy_link", result = "success")
                val copiedUrl = state.value.inviteUrl
                if (copiedUrl != null) {
                    copyText(copiedUrl)
                } else {
                    showToast(R.string.mine_invite_copy_link_failed)
                }
            }

            InviteFriendsUiEvent.ShareToWechat -> share(WechatShareScene.Session)
            InviteFriendsUiEvent.ShareToMoments -> share(WechatShareScene.Timeline)
            InviteFriendsUiEvent.WechatNotInstalled -> {
                pendingShareChannel?.let { channel ->
                    reportShare(channel = channel, result = "unavailable")
                    completeShare()
                    showToast(R.string.mine_invite_wechat_not_installed)
                }
            }

            InviteFriendsUiEvent.WechatLaunchFailed -> {
                pendingShareChannel?.let { channel ->
                    reportShare(channel = channel, result = "error")
                    completeShare()
                    showToast(R.string.mine_invite_wechat_launch_failed)
                }
            }

            is InviteFriendsUiEvent.WechatShareResult -> handleWechatShareResult(event.event)
        }
    }

    private fun share(scene: WechatShareScene) {
        // Blocks a second tap from starting another share while the first still awaits its result.
        if (state.value.shareInProgress) return

        pendingShareChannel = if (scene == WechatShareScene.Session) {
            "wechat"
        } else {
            "moments"
        }
        setState { copy(shareInProgress = true) }
        // Without a URL, the flag set just above is cleared at once by completeShare, so the share
        // buttons never stay disabled.
        if (state.value.inviteUrl != null) {
            viewModelScope.launch {
                // The effect reads inviteCode and inviteUrl from the state as it is when the
                // coroutine runs.
                sendEffect(
                    InviteFriendsUiEffect.ShareWebPage(
                        scene = scene,
                        inviteCode = state.value.inviteCode,
                        inviteUrl = state.value.inviteUrl!!,
                        titleResId = R.string.mine_invite_share_title_desc,
                        descriptionResId = R.string.mine_invite_share_desc,
                    ),
                )
            }
        } else {
            completeShare()
            showToast(R.string.mine_invite_copy_link_failed)
        }
    }

    private fun handleWechatShareResult(event: WechatShareEvent) {
        // A result that arrives after completeShare has cleared the channel is ignored, with no
        // report and no toast.
        val channel = pendingShareChannel ?: return
        val result = when (event) {
            WechatShareEvent.Success -> "success"
            WechatShareEvent.Cancel -> "cancel"
            is WechatShareEvent.Error -> "error"
        }
        reportShare(channel = channel, result = result)
        completeShare()

        // For example, Cancel reports "cancel", clears the pending channel and then shows the
        // cancelled message.
        val messageResId = when (event) {
            WechatShareEvent.Success -> R.string.mine_invite_share_success
            WechatShareEvent.Cancel -> R.string.mine_invite_share_cancelled
            is WechatShareEvent.Error -> R.string.mine_invite_share_failed
        }
        showToast(messageResId)
    }

    /**
     * 结束当前分享流程，清除待上报渠道并恢复按钮可点击状态。
     */
    fun completeShare() {
        // Once the channel is cleared, any further WeChat callback for this share becomes a no-op.
        pendingShareChannel = null
        setState { copy(shareInProgress = false) }
    }

    private fun reportShare(channel: String, result: String) {
        // 暂为空实现。
    }

    private fun copyText(text: String) {
        viewModelScope.launch {
            // Both effects are sent from one coroutine, so the copy always comes before its
            // success toast.
            sendEffect(InviteFriendsUiEffect.CopyText(text))
            sendEffect(InviteFriendsUiEffect.ShowToast(CommonR.string.common_copy_success))
        }
    }

    private fun showToast(messageResId: Int) {
        viewModelScope.launch {
            sendEffect(InviteFriendsUiEffect.ShowToast(messageResId))
        }
    }
}
