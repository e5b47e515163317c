/*
 * Starts a WeChat web-page share for a news detail and rolls back the pending-share state if the
 * share cannot be launched. invoke() builds a title, asks WechatAuthManager to share, and treats a
 * false result or any ordinary exception as a failed launch. On failure it reports an "error"
 * share, clears both pending share fields, tells the view model this token's share is finished,
 * and shows a toast. After a successful launch the pending fields stay set, so a later share
 * result can consume them.
 */
package com.brivirio.billiard.feature.news.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.analytics.AnalyticsTracker
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.data.repository.NewsDetail
import com.brivirio.billiard.core.social.wechat.WechatAuthManager
import com.brivirio.billiard.core.social.wechat.WechatShareScene
import com.brivirio.billiard.feature.news.R
import com.brivirio.billiard.feature.news.ui.vm.NewsDetailViewModel
import java.util.concurrent.CancellationException

private class NewsDetailShareLaunch(
    private val context: Context,
    private val detail: NewsDetail?,
    private val shareDescription: String?,
    private val url: String?,
    private val scene: WechatShareScene,
    private val viewModel: NewsDetailViewModel,
    private val shareToken: Long,
    private val channel: String,
    private val pendingShareChannel: MutableState<String?>,
    private val pendingShareToken: MutableState<Long?>,
    private val analyticsTracker: AnalyticsTracker,
    private val newsId: String,
) {
    suspend operator fun invoke() {
        val launched = try {
            // A null or blank title falls back to the no-title string, so a title of "  " is
            // shared as that resource text.
            val title = detail?.title?.takeIf { it.isNotBlank() }
                ?: context.getString(R.string.news_detail_no_title)
            WechatAuthManager.shareWebPage(
                context = context,
                title = title,
                description = shareDescription.orEmpty(),
                url = url.orEmpty(),
                scene = scene,
                thumbnailUrl = detail?.coverUrl,
            )
        } catch (e: CancellationException) {
            // Clear the pending share before propagating cancellation.
            pendingShareChannel.value = null
            pendingShareToken.value = null
            // Cancellation still releases the token but skips the error report and toast, then
            // rethrows so the coroutine ends cancelled.
            viewModel.onShareFinished(shareToken)
            throw e
        } catch (e: Exception) {
            // Any other exception is handled the same way as a false return from shareWebPage.
            false
        }
        if (!launched) {
            reportShare(
                analyticsTracker = analyticsTracker,
                newsId = newsId,
                viewModel = viewModel,
                channel = channel,
                status = "error",
            )
            // The fields are cleared after reporting, so the report runs before the pending state
            // is gone.
            pendingShareChannel.value = null
            pendingShareToken.value = null
            viewModel.onShareFinished(shareToken)
            AppToast.makeText(context, context.getString(R.string.news_share_launch_failed), Toast.LENGTH_SHORT).show()
        }
    }
}
