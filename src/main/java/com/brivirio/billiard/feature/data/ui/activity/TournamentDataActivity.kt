/*
 * Hosts the tournament data screen. It rebuilds TournamentDataArgs from the intent extras written
 * by createIntent, then takes both repositories from RepositoryProvider. It wires the screen's
 * callbacks to player navigation, match detail and login gating. The enter animation pairs
 * slide_in_from_right with stay, and finish reverses it so the screen slides back out to the
 * right.
 */
package com.brivirio.billiard.feature.data.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.navigation.LoginGate
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.data.R
import com.brivirio.billiard.feature.data.navigation.DataNavigator
import com.brivirio.billiard.feature.data.ui.screen.TournamentDataRoute
import com.brivirio.billiard.feature.data.ui.screen.TournamentDataScreen
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs
import com.brivirio.billiard.feature.match.api.MatchDetailArgs
import com.brivirio.billiard.feature.match.api.MatchEntryProvider

class TournamentDataActivity : BaseComposeActivity() {

    override val analyticsPageName: String = "tournament_data"

    @Composable
    override fun renderContent() {
        // Missing string extras become empty strings and a missing flag becomes false. parseTabs
        // may receive null, because createIntent leaves out EXTRA_TABS when the tab list is empty.
        val args = TournamentDataArgs(
            tournamentId = intent.getStringExtra(EXTRA_TOURNAMENT_ID).orEmpty(),
            seriesId = intent.getStringExtra(EXTRA_SERIES_ID).orEmpty(),
            isFinished = intent.getBooleanExtra(EXTRA_IS_FINISHED, false),
            tabs = TournamentDataRoute.parseTabs(intent.getStringExtra(EXTRA_TABS)),
        )
        val dataRepository = RepositoryProvider.dataRepository
        val matchRepository = RepositoryProvider.matchRepository
        // onBack goes through finish, so it plays the exit animation. A match click does nothing
        // when MatchEntryProvider.find() returns null, because of the safe call.
        TournamentDataScreen(
            args = args,
            repository = dataRepository,
            matchRepository = matchRepository,
            onBack = { finish() },
            onPlayerClick = { DataNavigator.openPlayerProfile(this, it) },
            onMatchClick = { matchId, autoPlayReplay, autoPlayLive ->
                MatchEntryProvider.find()?.openDetail(
                    this,
                    MatchDetailArgs(
                        matchId,
                        autoPlayReplay,
                        autoPlayLive,
                    ),
                )
            },
            onRequireLogin = { action -> LoginGate.requireLogin(this, action) },
        )
    }

    override fun finish() {
        super.finish()
        // This runs after super.finish, so the closing screen slides out to the right while the
        // screen beneath it stays in place.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_to_right)
    }

    companion object {
        private const val EXTRA_TOURNAMENT_ID = "extra_tournament_id"
        private const val EXTRA_SERIES_ID = "extra_series_id"
        private const val EXTRA_IS_FINISHED = "extra_is_finished"
        private const val EXTRA_TABS = "extra_tabs"

        /**
         * The keys written here must match the ones renderContent reads back. An empty tab list is
         * not stored, and on reading it comes back from parseTabs(null).
         */
        fun createIntent(context: Context, args: TournamentDataArgs): Intent =
            Intent(context, TournamentDataActivity::class.java).apply {
                putExtra(EXTRA_TOURNAMENT_ID, args.tournamentId)
                putExtra(EXTRA_SERIES_ID, args.seriesId)
                putExtra(EXTRA_IS_FINISHED, args.isFinished)
                // EXTRA_TABS is only written when there are tabs.
                if (args.tabs.isNotEmpty()) {
                    putExtra(EXTRA_TABS, TournamentDataRoute.encodeTabs(args.tabs))
                }
            }

        fun applyEnterTransition(activity: Activity) {
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay)
        }
    }
}
