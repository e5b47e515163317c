package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import com.brivirio.billiard.core.social.wechat.WechatShareScene
import com.brivirio.billiard.feature.news.R
import java.util.concurrent.CancellationException

/**
 * Initiates a WeChat share, cleaning up [pendingShareChannel] on failure.
 *
 * @param context Android context for string resources and launching the share.
 * @param linkTitle Title of the shared link.
 * @param linkDescription Description of the shared link.
 * @param shareUrl URL to share.
 * @param channel Target WeChat scene.
 * @param thumbnailUrl URL of the thumbnail image.
 * @param pendingShareChannel Mutable state tracking a pending share operation.
 */
/* ---------- 分享 suspend 函数 ---------- */
private suspend fun shareToWechat(
    context: Context,
    linkTitle: String,
    linkDescription: String,
    shareUrl: String,
    channel: WechatShareScene,
    thumbnailUrl: String,
    pendingShareChannel: MutableState<String?>
) {
    val shareInitiated = try {
        WechatAuthManager.shareWebPage(
            context,
            linkTitle,
            linkDescription,
            shareUrl,
            channel,
            thumbnailUrl,
            overlayPlayButton = true
        )
    } catch (error: CancellationException) {
        // Clears the pending share before rethrowing, so a cancelled coroutine makes the event
        // collector ignore later results and cancellation is not swallowed as failure.
        pendingShareChannel.value = null
        throw error
    } catch (error: Exception) {
        // Any other error counts as a failed launch and gets the failure toast below.
        false
    }
    if (!shareInitiated) {
        pendingShareChannel.value = null
        AppToast.makeText(
            context,
            context.getString(R.string.news_share_launch_failed),
            Toast.LENGTH_SHORT
        ).show()
    }
}
