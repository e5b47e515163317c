/*
 * Hosts the official Chinese eight-ball ranking screen, feeding it the shared data repository and
 * finishing the activity on back.
 */
package com.brivirio.billiard.feature.data.ui.activity

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.Composable

import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.data.navigation.DataNavigator
import com.brivirio.billiard.feature.data.ui.screen.ChineseEightBallRankingScreen

/**
 * 中式八球排名原生入口 Activity。
 */
class ChineseEightBallRankingActivity : BaseComposeActivity() {

    override val analyticsPageName: String = "ranking_official"

    @Composable
    override fun renderContent() {
        // Tapping a player goes through DataNavigator.openPlayerProfile with default options, so
        // its launch guard can drop repeated taps while the guard is held.
        ChineseEightBallRankingScreen(
            repository = RepositoryProvider.dataRepository,
            onBack = { finish() },
            onOpenPlayerProfile = { playerId -> DataNavigator.openPlayerProfile(this, playerId) }
        )
    }

    companion object {
        /**
         * Takes no extras; callers apply NavOptions to the returned intent.
         */
        fun createIntent(context: Context): Intent =
            Intent(context, ChineseEightBallRankingActivity::class.java)
    }
}
