/*
 * Starts a WeChat web-page share. When the share cannot be launched, it clears the pending share
 * channel and shows a failure toast; a successful launch leaves the channel set so
 * ShareEventCollector can report the result.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import com.brivirio.billiard.core.social.wechat.WechatShareScene
import com.brivirio.billiard.feature.news.R
import java.util.concurrent.CancellationException

// 分享视频网页。
internal suspend fun shareVideoWebPage(
    context: Context,
    title: String,
    shareDescription: String,
    url: String,
    scene: WechatShareScene,
    thumbnail: String,
    pendingShareChannel: MutableState<String?>,
) {
    val launched = try {
        WechatAuthManager.shareWebPage(
            context = context,
            title = title,
            description = shareDescription,
            url = url,
            scene = scene,
            thumbnailUrl = thumbnail,
        )
    } catch (ce: CancellationException) {
        // Cancellation clears the pending channel and is rethrown so the calling coroutine still
        // cancels; the general catch below would otherwise swallow it.
        setPendingShareChannel(pendingShareChannel, null)
        throw ce
    } catch (e: Exception) {
        // Any other exception is treated the same as shareWebPage returning false.
        false
    }
    if (!launched) {
        // Clearing the channel here makes ShareEventCollector ignore any later share event,
        // instead of toasting for a share that never opened.
        setPendingShareChannel(pendingShareChannel, null)
        AppToast.makeText(context, context.getString(R.string.news_share_launch_failed), Toast.LENGTH_SHORT).show()
    }
}
