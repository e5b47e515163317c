/*
 * Hosts the highlight replay screen in a Compose activity, wiring back navigation to finish() and
 * each match tap to the match feature's detail entry with replay autoplay turned on.
 */
package com.brivirio.billiard.feature.news.ui.activity

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.match.api.MatchDetailArgs
import com.brivirio.billiard.feature.match.api.MatchEntryProvider
import com.brivirio.billiard.feature.news.ui.screen.HighlightReplayScreen

/**
 * 精彩回顾页 [HighlightReplayScreen]，直接在此以 Compose 承载。
 */
class HighlightReplayActivity : BaseComposeActivity() {
    override val analyticsPageName: String = "highlight_replay"

    companion object {
        /**
         * The intent carries no extras, since the screen loads its data from the shared match
         * repository rather than from launch arguments.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, HighlightReplayActivity::class.java)
        }
    }

    /**
     * The repository is taken from RepositoryProvider on each composition of this content.
     */
    @Composable
    override fun renderContent() {
        // A match click opens the match detail with autoPlayReplay set. If MatchEntryProvider.find()
        // returns null, the click does nothing.
        HighlightReplayScreen(
            onBack = { finish() },
            onOpenMatchDetail = { matchId ->
                MatchEntryProvider.find()?.openDetail(
                    this@HighlightReplayActivity,
                    MatchDetailArgs(matchId = matchId, autoPlayReplay = true),
                )
            },
            repository = RepositoryProvider.matchRepository
        )
    }
}
