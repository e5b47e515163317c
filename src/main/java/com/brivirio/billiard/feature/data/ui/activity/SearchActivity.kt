/*
 * Hosts the search screen and turns each of its callbacks into navigation. Back finishes the
 * activity. Player clicks go through DataNavigator cast to DataEntry. Match, news and video clicks
 * go through entry providers that are looked up at click time. Tournament ranking clicks start
 * TournamentDataActivity inside this module. Actions that need a login are handed to LoginGate,
 * with this activity as the context.
 */
package com.brivirio.billiard.feature.data.ui.activity

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.Composable

import com.brivirio.billiard.core.navigation.LoginGate
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.data.api.DataEntry
import com.brivirio.billiard.feature.data.navigation.DataNavigator
import com.brivirio.billiard.feature.data.ui.screen.SearchScreen
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs
import com.brivirio.billiard.feature.match.api.MatchDetailArgs
import com.brivirio.billiard.feature.match.api.MatchEntryProvider
import com.brivirio.billiard.feature.news.api.NewsDetailArgs
import com.brivirio.billiard.feature.news.api.NewsEntryProvider
import com.brivirio.billiard.feature.news.api.VideoFeedPreferredTab

class SearchActivity : BaseComposeActivity() {
    override val analyticsPageName: String = "search_result"

    @Composable
    override fun renderContent() {
        // When MatchEntryProvider.find() or NewsEntryProvider.find() returns null, the safe calls
        // make the match, news or video click do nothing, with no feedback to the user. The
        // tournament handler calls applyEnterTransition right after startActivity, with this
        // activity as the context.
        SearchScreen(
            onBack = { finish() },
            onPlayerClick = { playerId ->
                (DataNavigator as DataEntry).openPlayerProfile(this, playerId)
            },
            onMatchClick = { matchId, autoPlayReplay, autoPlayLive ->
                MatchEntryProvider.find()?.openDetail(
                    context = this,
                    args = MatchDetailArgs(
                        matchId = matchId,
                        autoPlayReplay = autoPlayReplay,
                        autoPlayLive = autoPlayLive
                    )
                )
            },
            onTournamentRankingClick = { args: TournamentDataArgs ->
                startActivity(TournamentDataActivity.createIntent(this, args))
                TournamentDataActivity.applyEnterTransition(this)
            },
            onNewsClick = { newsId ->
                NewsEntryProvider.find()?.openDetail(
                    context = this,
                    args = NewsDetailArgs(newsId = newsId)
                )
            },
            onVideoClick = { contentId, playerName ->
                NewsEntryProvider.find()?.let { newsEntry ->
                    // Without a player name the video opens in the recommended feed
                    if (playerName.isBlank()) {
                        // isBlank treats a name that is empty or whitespace only, such as "  ", as
                        // missing, so that name also opens the recommended feed.
                        newsEntry.openVideoFeed(this, contentId, preferredTab = VideoFeedPreferredTab.Recommend)
                    } else {
                        // A non-blank player name is passed on to the video player.
                        newsEntry.openVideoPlayer(this, contentId, playerName = playerName)
                    }
                }
            },
            onShowLoginRequired = { action ->
                LoginGate.requireLogin(this, action)
            }
        )
    }

    companion object {
        /**
         * No extras are attached, so the search screen gets no starting query from this intent.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, SearchActivity::class.java)
        }
    }
}
