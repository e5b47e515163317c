/*
 * Starts a web page share to a chosen scene and settles its outcome. shareNewsDetail launches the
 * share. If the launch fails, it reports an error, clears the pending channel and token, and tells
 * the view model the share is over. On success it leaves that pending state set, and
 * consumeShareEvent settles it later. consumeShareEvent reads the pending token, picks a toast for
 * the event, clears the pending state and finishes the share.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.NewsDetail
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import com.brivirio.billiard.core.social.wechat.WechatShareEvent
import com.brivirio.billiard.core.social.wechat.WechatShareScene
import com.brivirio.billiard.core.analytics.AnalyticsTracker
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel
import java.util.concurrent.CancellationException

@Suppress("LongParameterList")
    internal suspend fun shareNewsDetail(
    context: Context,
    detail: NewsDetail?,
    shareDescription: String,
    url: String,
    scene: WechatShareScene,
    viewModel: NewsDetailViewModel,
    shareToken: Long,
    channel: String,
    pendingShareChannel: MutableState<String?>,
    pendingShareToken: MutableState<Long?>,
    newsId: String
) {
    val shareStarted =
        try {
            // A missing or blank title falls back to the localized no-title string.
            val title = detail?.title?.takeIf { it.isNotBlank() } ?: context.getString(R.string.news_detail_no_title)
            WechatAuthManager.shareWebPage(
                context = context,
                title = title,
                description = shareDescription,
                url = url,
                scene = scene,
                thumbnailUrl = detail?.coverUrl
            )
        } catch (e: CancellationException) {
            // Cancellation clears the pending state and finishes the share, then rethrows so the
            // coroutine still cancels. This catch must come before the Exception one, since
            // CancellationException is itself an Exception.
            pendingShareChannel.value = null
            pendingShareToken.value = null
            viewModel.onShareFinished(shareToken)
            throw e
        } catch (e: Exception) {
            // Any other exception counts as a failed launch and takes the error path below.
            false
        }
    if (!shareStarted) {
        reportShare(viewModel, newsId, channel, "error")
        pendingShareChannel.value = null
        pendingShareToken.value = null
        viewModel.onShareFinished(shareToken)
        AppToast.makeText(context, context.getString(R.string.news_share_launch_failed), Toast.LENGTH_SHORT).show()
    }
}

/** Ends the pending share with its result: success is recorded, each outcome shows its toast. */
internal fun consumeShareEvent(
    viewModel: NewsDetailViewModel,
    context: Context,
    pendingShareChannel: MutableState<String?>,
    pendingShareToken: MutableState<Long?>,
    analyticsTracker: AnalyticsTracker? = null,
    newsId: String,
    event: WechatShareEvent,
) {
    // With no pending token the event is ignored, so a second event for an already settled share
    // does nothing.
    val token = pendingShareToken.value ?: return
    val channel = pendingShareChannel.value.orEmpty()
    val message = when (event) {
        // Only success is reported to analytics; cancel and error just pick their toast.
        WechatShareEvent.Success -> R.string.news_share_success.also { reportShare(viewModel, newsId, channel, "success", analyticsTracker) }
        WechatShareEvent.Cancel -> R.string.news_share_cancelled
        is WechatShareEvent.Error -> R.string.news_share_failed
    }
    pendingShareChannel.value = null
    pendingShareToken.value = null
    viewModel.onShareFinished(token)
    AppToast.makeText(context, context.getString(message), Toast.LENGTH_SHORT).show()
}
