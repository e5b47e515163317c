/*
 * Opens a report screen for a target id and type carried in the launching intent. createIntent
 * packs both as extras, and the activity reads them lazily and maps the numeric code back to a
 * ReportTargetType. It then shows ReportScreen, or error text when the id is missing; leaving the
 * screen finishes the activity.
 */
package com.brivirio.billiard.feature.news.ui.activity

import android.content.Context
import android.content.Intent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brivirio.billiard.core.data.repository.ReportRepository
import com.brivirio.billiard.core.data.repository.ReportTargetType
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.news.ui.screen.ReportScreen

class ReportActivity : BaseComposeActivity() {

    companion object {
        private const val EXTRA_NEWS_ID = "extra_news_id"
        private const val EXTRA_TARGET_TYPE = "extra_target_type"

        /**
         * Callers reporting news can pass only the id, since the type defaults to the News code.
         */
        fun createIntent(
            context: Context,
            targetId: String,
            targetType: Int = ReportTargetType.News.code
        ): Intent {
            return Intent(context, ReportActivity::class.java)
                .putExtra(EXTRA_NEWS_ID, targetId)
                .putExtra(EXTRA_TARGET_TYPE, targetType)
        }
    }

    override val analyticsPageName = "news_report"

    /**
     * A missing extra becomes an empty string, which renderContent treats as the error case.
     */
    private val newsId: String by lazy { intent.getStringExtra(EXTRA_NEWS_ID) ?: "" }
    private val targetTypeCode: Int by lazy {
        intent.getIntExtra(EXTRA_TARGET_TYPE, ReportTargetType.News.code)
    }
    private val targetType: ReportTargetType by lazy {
        // A code matching no entry falls back to News instead of failing.
        ReportTargetType.entries.firstOrNull { it.code == targetTypeCode } ?: ReportTargetType.News
    }
    /**
     * The getter rereads the provider on each access instead of caching it.
     */
    private val reportRepository: ReportRepository
        get() = RepositoryProvider.reportRepository

    @Composable
    override fun renderContent() {
        if (newsId.isEmpty()) {
            Text("Error: Empty News ID")
        } else {
            ReportScreen(
                reportRepository = reportRepository,
                newsId = newsId,
                targetType = targetType,
                onBack = { finish() }
            )
        }
    }
}
