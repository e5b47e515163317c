/*
 * Starts a WeChat web-page share and deals with launches that fail. If the call returns false or
 * throws, the pending channel is cleared and a launch-failure message is shown. A successful
 * launch leaves the channel set for the share result collector to clear.
 */
package com.brivirio.billiard.feature.match.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import com.brivirio.billiard.core.social.wechat.WechatShareScene
import com.brivirio.billiard.feature.match.R
import java.util.concurrent.CancellationException

private suspend fun shareMatchWebPage(
    context: Context,
    title: String,
    shareDescription: String,
    shareUrl: String,
    scene: WechatShareScene,
    onShowMessage: (String) -> Unit,
    pendingShareChannel: MutableState<String?>
) {
    val launched = try {
        WechatAuthManager.shareWebPage(
            context,
            title,
            shareDescription,
            shareUrl,
            scene,
            null,
            null,
            true
        )
    } catch (cancelled: CancellationException) {
        // Cancellation clears the pending channel but is rethrown, so the calling coroutine still
        // cancels instead of being treated as a failed launch.
        pendingShareChannel.value = null
        throw cancelled
    } catch (error: Exception) {
        false
    }
    if (!launched) {
        pendingShareChannel.value = null
        onShowMessage(context.getString(R.string.match_detail_share_launch_failed))
    }
}
