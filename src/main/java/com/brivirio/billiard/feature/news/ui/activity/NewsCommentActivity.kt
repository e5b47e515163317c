/*
 * Hosts the full-screen comment list for one news item, whose id comes through the intent built by
 * createIntent. The activity passes that id and the shared repository to NewsCommentScreen.
 * Choosing a comment to reply to starts CommentReplyActivity with the same news id, the chosen
 * comment's id and the comment object itself. Going back finishes this activity.
 */
package com.brivirio.billiard.feature.news.ui.activity

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.news.ui.screen.NewsCommentScreen

/**
 * 资讯评论全屏页承载 Activity。
 */
class NewsCommentActivity : BaseComposeActivity() {

    override val analyticsPageName: String = "news_comments"

    override val applyNavigationBarsPadding = false
    override val applyImeOrNavBottomPadding = false

    private val newsId by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra(EXTRA_NEWS_ID).orEmpty() }
    
    @Composable
    override fun renderContent() {
        val provider = RepositoryProvider.dataRepository
        NewsCommentScreen(
            repository = provider,
            newsId = newsId,
            onBack = { finish() },
            onNavigateToReply = { parentComment ->
                startActivity(CommentReplyActivity.createIntent(this, newsId, parentComment.id, parentComment))
            }
        )
    }

    companion object {
        /**
         * This key has the same text as CommentReplyActivity's news-id key, but each class reads
         * only its own constant.
         */
        private const val EXTRA_NEWS_ID = "extra_news_id"

        fun createIntent(context: Context, newsId: String): Intent {
            return Intent(context, NewsCommentActivity::class.java)
                .putExtra(EXTRA_NEWS_ID, newsId)
        }
    }
}
