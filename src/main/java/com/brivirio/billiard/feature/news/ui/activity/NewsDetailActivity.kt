/*
 * Shows an article detail screen for the news id carried in its launch intent and routes the
 * screen's callbacks to the comment, reply, report and fullscreen video activities and to the
 * login gate. While this content is composed, the floating live window stays suspended, and it
 * resumes when the composition is disposed. When the activity stops because it is finishing,
 * pending read tracking is flushed asynchronously.
 */
package com.brivirio.billiard.feature.news.ui.activity

import android.content.Context
import android.content.Intent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.media.FloatingLiveWindow
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.news.ui.screen.newsDetailScreen

class NewsDetailActivity : BaseComposeActivity() {
    override val applyNavigationBarsPadding = false
    override val applyImeOrNavBottomPadding = false
    override val analyticsPageName: String = "article_detail"

    companion object {
        private const val EXTRA_NEWS_ID = "extra_news_id"

        /**
         * The id is stored under EXTRA_NEWS_ID, the same key the lazy newsId reads back.
         */
        fun createIntent(context: Context, newsId: String): Intent {
            return Intent(context, NewsDetailActivity::class.java)
                .putExtra(EXTRA_NEWS_ID, newsId)
        }
    }

    /**
     * Read once on first access; a missing extra becomes an empty id, which renderContent shows as
     * an error.
     */
    private val newsId: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_NEWS_ID).orEmpty()
    }

    override fun onStop() {
        // Reads are flushed only when leaving for good, so a stop caused by switching apps leaves
        // them pending.
        if (isFinishing) {
            RepositoryProvider.trackRepository.flushPendingReadsAsync()
        }
        super.onStop()
    }

    @Composable
    override fun renderContent() {
        android.util.Log.d("NewsDetailActivity", "renderContent: newsId=$newsId, repo=${RepositoryProvider.dataRepository}")

        // 进入详情页时暂停悬浮窗，离开时恢复
        DisposableEffect(Unit) {
            FloatingLiveWindow.suspendForDetail()
            // Keyed on Unit, the suspend runs once when this content enters composition, and the
            // resume runs once when it leaves.
            onDispose {
                FloatingLiveWindow.resumeAfterDetail()
            }
        }
        
        // An empty id shows plain error text instead of the detail screen, so no repository
        // request is made with it.
        if (newsId.isEmpty()) {
            Text("Error: Empty News ID")
        } else {
            val dataRepo = RepositoryProvider.dataRepository
            val shareRepo = RepositoryProvider.shareRepository
            val reportRepo = RepositoryProvider.reportRepository
            val trackRepo = RepositoryProvider.trackRepository
            val configRepo = RepositoryProvider.configRepository
            
            newsDetailScreen(
                dataRepo,
                shareRepo,
                reportRepo,
                trackRepo,
                configRepo,
                newsId,
                { finish() },
                { id -> startActivity(com.brivirio.billiard.feature.news.ui.activity.NewsCommentActivity.createIntent(this, id)) },
                { comment -> startActivity(com.brivirio.billiard.feature.news.ui.activity.CommentReplyActivity.createIntent(this, newsId, comment.id, comment)) },
                { id -> startActivity(com.brivirio.billiard.feature.news.ui.activity.ReportActivity.createIntent(this, id)) },
                { videoUrl, title, position, detail -> 
                    startActivity(com.brivirio.billiard.core.media.activity.VideoFullscreenActivity.createIntent(this, videoUrl, title, position))
                },
                { action ->
                    // 详情页操作作统一的登录门控
                    com.brivirio.billiard.core.navigation.LoginGate.requireLogin(this, action)
                }
            )
        }
    }
}
