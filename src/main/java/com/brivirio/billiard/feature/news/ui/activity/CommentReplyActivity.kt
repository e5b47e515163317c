/*
 * Hosts the screen showing replies to one comment. createIntent puts a news id, a comment id and
 * an optional parent comment into extras. The activity reads each extra lazily the first time it
 * is used and passes them, with the shared data repository, to CommentReplyScreen. Going back from
 * the screen finishes the activity.
 */
package com.brivirio.billiard.feature.news.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import androidx.compose.runtime.Composable
import com.brivirio.billiard.core.data.repository.NewsComment
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.news.ui.screen.CommentReplyScreen

class CommentReplyActivity : BaseComposeActivity() {
    override val applyNavigationBarsPadding = false
    override val applyImeOrNavBottomPadding = false
    override val analyticsPageName: String = "comment_replies"
    /**
     * If the extra is missing, the id becomes an empty string rather than null, so the screen
     * always gets a non-null id.
     */
    private val newsId by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra(EXTRA_NEWS_ID).orEmpty() }
    private val commentId by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra(EXTRA_COMMENT_ID).orEmpty() }
    private val parentComment by lazy(LazyThreadSafetyMode.NONE) {
        // API 33 added the typed getParcelableExtra. Older versions use the untyped call with a
        // safe cast, so a missing or wrongly typed extra gives null on every version.
        if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra(EXTRA_PARENT_COMMENT, NewsComment::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>(EXTRA_PARENT_COMMENT) as? NewsComment
        }
    }

    @Composable
    override fun renderContent() {
        CommentReplyScreen(
            repository = RepositoryProvider.dataRepository,
            newsId = newsId,
            commentId = commentId,
            parentComment = parentComment,
            onBack = { finish() }
        )
    }

    companion object {
        private const val EXTRA_NEWS_ID = "extra_news_id"
        private const val EXTRA_COMMENT_ID = "extra_comment_id"
        private const val EXTRA_PARENT_COMMENT = "extra_parent_comment"

        fun createIntent(
            context: Context,
            newsId: String,
            commentId: String,
            parentComment: NewsComment? = null
        ): Intent {
            return Intent(context, CommentReplyActivity::class.java)
                .putExtra(EXTRA_NEWS_ID, newsId)
                .putExtra(EXTRA_COMMENT_ID, commentId)
                .putExtra(EXTRA_PARENT_COMMENT, parentComment as Parcelable?)
        }
    }
}
