/*
 * Shows a PK screen for one primary player whose id and name arrive as intent extras written by
 * createIntent; tapping a listed player opens that player's rank history.
 */
package com.brivirio.billiard.feature.data.ui.activity

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.Composable

import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.data.navigation.DataNavigator
import com.brivirio.billiard.feature.data.ui.screen.PlayerPkScreen

/**
 * 球员 PK 原生 Activity 入口。
 */
class PlayerPkActivity : BaseComposeActivity() {

    override val analyticsPageName: String = "player_pk"

    /**
     * Navigation bar padding is switched off for this page.
     */
    override val applyNavigationBarsPadding: Boolean
        get() = false

    @Composable
    override fun renderContent() {
        // Missing extras become empty strings, so the screen always gets non-null id and name even
        // if the activity is started without createIntent.
        val playerId = intent.getStringExtra(EXTRA_PLAYER_ID).orEmpty()
        val playerName = intent.getStringExtra(EXTRA_PLAYER_NAME).orEmpty()
        PlayerPkScreen(
            repository = RepositoryProvider.dataRepository,
            primaryPlayerId = playerId,
            primaryPlayerName = playerName,
            onBackClick = { finish() },
            onPlayerClick = { targetId, targetName, avatarUrl ->
                DataNavigator.openPlayerRankHistory(this, targetId, targetName, avatarUrl)
            },
        )
    }

    override val isLightStatusBars: Boolean = false

    companion object {
        private const val EXTRA_PLAYER_ID = "extra_player_id"
        private const val EXTRA_PLAYER_NAME = "extra_player_name"

        /**
         * playerName defaults to empty, which renderContent reads back the same as a missing
         * extra.
         */
        fun createIntent(context: Context, playerId: String, playerName: String = ""): Intent {
            return Intent(context, PlayerPkActivity::class.java).apply {
                putExtra(EXTRA_PLAYER_ID, playerId)
                putExtra(EXTRA_PLAYER_NAME, playerName)
            }
        }
    }
}
