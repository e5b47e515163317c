/*
 * Hosts the player profile screen. A launch intent carries the player id and an optional admission
 * token. The activity redeems that token once against PlayerProfileAdmissionStore to get a profile
 * handed over by the caller. Every navigation callback from the screen is forwarded to the match
 * and news entry providers, to DataNavigator or to LoginGate, with this activity as the context.
 */
package com.brivirio.billiard.feature.data.ui.activity

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import com.brivirio.billiard.core.data.repository.PlayerProfile
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.navigation.LoginGate
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.data.domain.PlayerProfileAdmissionStore
import com.brivirio.billiard.feature.data.navigation.DataNavigator
import com.brivirio.billiard.feature.data.ui.screen.PlayerProfileScreen
import com.brivirio.billiard.feature.match.api.MatchDetailArgs
import com.brivirio.billiard.feature.match.api.MatchEntryProvider
import com.brivirio.billiard.feature.news.api.NewsDetailArgs
import com.brivirio.billiard.feature.news.api.NewsEntryProvider

class PlayerProfileActivity : BaseComposeActivity() {

    companion object {
        private const val EXTRA_PLAYER_ID = "extra_player_id"
        private const val EXTRA_ADMISSION_TOKEN = "extra_admission_token"

        /**
         * When admissionToken is null, the extra is left out entirely so that initialProfile can
         * tell "no token" apart from a stored value.
         */
        fun createIntent(context: Context, playerId: String, admissionToken: Long? = null): Intent {
            return Intent(context, PlayerProfileActivity::class.java).apply {
                putExtra(EXTRA_PLAYER_ID, playerId)
                admissionToken?.let { putExtra(EXTRA_ADMISSION_TOKEN, it) }
            }
        }
    }

    override val isLightStatusBars: Boolean = false

    override val analyticsPageName: String = "player_detail"
    override val applyNavigationBarsPadding: Boolean = false

    // Profile handed over by the launching screen; only consumed for a valid (non-negative) token.
    private val initialProfile: PlayerProfile? by lazy(LazyThreadSafetyMode.NONE) {
        // The hasExtra check plus the -1 default means an absent extra and a negative token both
        // yield null, so consume is never called for them.
        val token = intent.takeIf { it.hasExtra(EXTRA_ADMISSION_TOKEN) }
            ?.getLongExtra(EXTRA_ADMISSION_TOKEN, -1L)
            ?.takeIf { it >= 0L }
        // The lazy delegate runs this at most once per activity instance, on first read. The store
        // is therefore consumed once even though renderContent and the rank-history callback both
        // read initialProfile again.
        token?.let { PlayerProfileAdmissionStore.consume(it) }
    }

    @Composable
    override fun renderContent() {
        // A missing player id becomes an empty string rather than null.
        val playerId = intent.getStringExtra(EXTRA_PLAYER_ID).orEmpty()
        val repository = RepositoryProvider.dataRepository
        PlayerProfileScreen(
            playerId = playerId,
            repository = repository,
            initialProfile = initialProfile,
            onBack = { finish() },
            onOpenMatch = { matchId, autoPlayReplay, autoPlayLive ->
                MatchEntryProvider.find()?.openDetail(
                    this,
                    MatchDetailArgs(
                        matchId = matchId,
                        autoPlayReplay = autoPlayReplay,
                        autoPlayLive = autoPlayLive,
                    ),
                )
            },
            onOpenNews = { newsId ->
                NewsEntryProvider.find()?.openDetail(
                    this,
                    NewsDetailArgs(newsId = newsId),
                )
            },
            onOpenVideoPlayer = { videoId, title ->
                NewsEntryProvider.find()?.openVideoPlayer(
                    this,
                    contentId = videoId,
                    playerName = title,
                )
            },
            onOpenPlayerProfile = { targetPlayerId ->
                DataNavigator.openPlayerProfile(this, targetPlayerId)
            },
            onOpenRankHistory = {
                val currentPlayerId = intent.getStringExtra(EXTRA_PLAYER_ID).orEmpty()
                DataNavigator.openPlayerRankHistory(
                    this,
                    currentPlayerId,
                    initialProfile?.name.orEmpty(),
                    initialProfile?.avatarUrl.orEmpty(),
                )
            },
            onOpenPkStats = { targetId, targetName ->
                DataNavigator.openPlayerPk(this, targetId, targetName)
            },
            onOpenOpponentRankHistory = { targetId, targetName, targetAvatar ->
                DataNavigator.openPlayerRankHistory(this, targetId, targetName, targetAvatar)
            },
            onRequestLogin = { proceed -> LoginGate.requireLogin(this, proceed) },
        )
    }
}
