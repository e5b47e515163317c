/*
 * Hosts the player rank history screen. Callers build the launch Intent with createIntent, which
 * packs a player id, name and avatar URL as extras. renderContent reads those extras back and
 * hands them, with the shared data repository, to PlayerRankHistoryScreen, whose back action
 * finishes this activity.
 */
package com.brivirio.billiard.feature.data.ui.activity

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.data.ui.screen.PlayerRankHistoryScreen

class PlayerRankHistoryActivity : BaseComposeActivity() {

    override val analyticsPageName = "player_rank_history"

    companion object {
        private const val EXTRA_PLAYER_ID = "extra_player_id"
        private const val EXTRA_PLAYER_NAME = "extra_player_name"
        private const val EXTRA_AVATAR_URL = "extra_avatar_url"

        /**
         * Name and avatar default to empty strings, so a caller only has to supply playerId.
         */
        fun createIntent(context: Context, playerId: String, playerName: String = "", avatarUrl: String = ""): Intent {
            return Intent(context, PlayerRankHistoryActivity::class.java).apply {
                putExtra(EXTRA_PLAYER_ID, playerId)
                putExtra(EXTRA_PLAYER_NAME, playerName)
                putExtra(EXTRA_AVATAR_URL, avatarUrl)
            }
        }
    }

    @Composable
    override fun renderContent() {
        val dataRepository = RepositoryProvider.dataRepository
        // A missing extra becomes an empty string rather than null, so the screen always gets
        // non-null values, even when launched without createIntent.
        val playerId = intent.getStringExtra(EXTRA_PLAYER_ID) ?: ""
        val playerName = intent.getStringExtra(EXTRA_PLAYER_NAME) ?: ""
        val avatarUrl = intent.getStringExtra(EXTRA_AVATAR_URL) ?: ""

        PlayerRankHistoryScreen(
            repository = dataRepository,
            playerId = playerId,
            playerName = playerName,
            avatarUrl = avatarUrl,
            onBack = { finish() },
        )
    }
}
