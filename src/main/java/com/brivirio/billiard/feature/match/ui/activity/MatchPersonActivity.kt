/*
 * Builds an Intent that carries one player's profile and match snapshot as flat extras, then reads
 * those extras back to draw a Compose screen. createIntent is the only code that writes these
 * keys, and renderContent is the only code that reads them, so each key's stored and read type
 * must agree. Missing strings become empty and missing scores become 0. Pressing back finishes the
 * activity.
 */
package com.brivirio.billiard.feature.match.ui.activity

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.Composable

import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.match.ui.screen.MatchPersonScreen
import com.brivirio.billiard.feature.match.ui.vm.MatchPlayerNavTarget

class MatchPersonActivity : BaseComposeActivity() {

    override val analyticsPageName: String = "match_person"

    /**
     * The keys are private, so other code can only start this screen with data by calling
     * createIntent.
     */
    companion object {
        private const val EXTRA_PLAYER_ID = "extra_player_id"
        private const val EXTRA_PLAYER_NAME = "extra_player_name"
        private const val EXTRA_AVATAR_URL = "extra_avatar_url"
        private const val EXTRA_AVATAR_LABEL = "extra_avatar_label"
        private const val EXTRA_COUNTRY = "extra_country"
        private const val EXTRA_SEED = "extra_seed"
        private const val EXTRA_RECENT_FORM = "extra_recent_form"
        private const val EXTRA_WIN_RATE = "extra_win_rate"
        private const val EXTRA_HIGHLIGHT = "extra_highlight"
        private const val EXTRA_MATCH_TITLE = "extra_match_title"
        private const val EXTRA_MATCH_STAGE = "extra_match_stage"
        private const val EXTRA_PLAYER_SCORE = "extra_player_score"
        private const val EXTRA_OPPONENT_NAME = "extra_opponent_name"
        private const val EXTRA_OPPONENT_SCORE = "extra_opponent_score"

        /**
         * Each putExtra returns the same Intent, which lets the calls chain. Each value is stored
         * under its own key with whatever type the matching target field has.
         */
        fun createIntent(context: Context, target: MatchPlayerNavTarget): Intent {
            return Intent(context, MatchPersonActivity::class.java)
                .putExtra(EXTRA_PLAYER_ID, target.playerId)
                .putExtra(EXTRA_PLAYER_NAME, target.playerName)
                .putExtra(EXTRA_AVATAR_URL, target.avatarUrl)
                .putExtra(EXTRA_AVATAR_LABEL, target.avatarLabel)
                .putExtra(EXTRA_COUNTRY, target.country)
                .putExtra(EXTRA_SEED, target.seed)
                .putExtra(EXTRA_RECENT_FORM, target.recentForm)
                .putExtra(EXTRA_WIN_RATE, target.winRate)
                .putExtra(EXTRA_HIGHLIGHT, target.highlight)
                .putExtra(EXTRA_MATCH_TITLE, target.matchTitle)
                .putExtra(EXTRA_MATCH_STAGE, target.matchStage)
                .putExtra(EXTRA_PLAYER_SCORE, target.playerScore)
                .putExtra(EXTRA_OPPONENT_NAME, target.opponentName)
                .putExtra(EXTRA_OPPONENT_SCORE, target.opponentScore)

        }
    }

    /**
     * Reads the extras again on each composition rather than caching them.
     */
    @Composable
    override fun renderContent() {
        // If a key was stored with a type other than the one read here, the read falls back:
        // getStringExtra gives null and so "", and getIntExtra gives its default. For example, an
        // intent without EXTRA_PLAYER_SCORE shows a player score of 0, which looks the same as a
        // real score of 0.
        MatchPersonScreen(
            playerName = intent.getStringExtra(EXTRA_PLAYER_NAME).orEmpty(),
            avatarUrl = intent.getStringExtra(EXTRA_AVATAR_URL).orEmpty(),
            avatarLabel = intent.getStringExtra(EXTRA_AVATAR_LABEL).orEmpty(),
            country = intent.getStringExtra(EXTRA_COUNTRY).orEmpty(),
            seed = intent.getStringExtra(EXTRA_SEED).orEmpty(),
            recentForm = intent.getStringExtra(EXTRA_RECENT_FORM).orEmpty(),
            winRate = intent.getStringExtra(EXTRA_WIN_RATE).orEmpty(),
            highlight = intent.getStringExtra(EXTRA_HIGHLIGHT).orEmpty(),
            matchTitle = intent.getStringExtra(EXTRA_MATCH_TITLE).orEmpty(),
            matchStage = intent.getStringExtra(EXTRA_MATCH_STAGE).orEmpty(),
            playerScore = intent.getIntExtra(EXTRA_PLAYER_SCORE, 0),
            opponentName = intent.getStringExtra(EXTRA_OPPONENT_NAME).orEmpty(),
            opponentScore = intent.getIntExtra(EXTRA_OPPONENT_SCORE, 0),
            onBack = {
                finish()
            }
        )
    }
}
