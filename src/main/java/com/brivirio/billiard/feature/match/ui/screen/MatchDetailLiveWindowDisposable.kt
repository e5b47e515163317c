/*
 * When the detail screen's effect is disposed, this hands the live stream back to the floating
 * live window, or passes nulls so that no window is shown. It reads the view model's state at
 * dispose time, not a snapshot taken during composition.
 */
package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import com.brivirio.billiard.core.data.repository.MatchStatus
import com.brivirio.billiard.core.media.FloatingLiveWindow
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailMediaMode
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailViewModel

internal class MatchDetailLiveWindowDisposable(
    private val viewModel: MatchDetailViewModel,
    private val fallbackMatchId: String
) : DisposableEffectResult {
    override fun dispose() {
        val latestState = viewModel.state.value
        val detail = latestState.detail
        // A blank id in state falls back to the id the screen was given.
        val stableMatchId = latestState.matchId.ifBlank {
            fallbackMatchId
        }
        // Only a match that is live and has actually started may resume.
        val shouldResume = detail != null && detail.status == MatchStatus.Live && detail.liveStarted
        // Prefers the current media URL when the player is in live mode; otherwise takes the first
        // live source with a non-blank URL. For example, a mode other than Live with sources ["",
        // u2] gives u2.
        val resolvedLiveUrl = if (shouldResume) {
            latestState.mediaUrl
                .takeIf { latestState.mediaMode == MatchDetailMediaMode.Live && it.isNotBlank() }
                ?: latestState.liveSources.firstOrNull { it.url.isNotBlank() }?.url
        } else {
            null
        }?.toSecureMediaUrl()
        // The three arguments are either all set or all null, and they are set only if a URL
        // remains non-blank after toSecureMediaUrl.
        val canShowFloating = shouldResume && !resolvedLiveUrl.isNullOrBlank()
        FloatingLiveWindow.resumeAfterDetail(
            matchId = stableMatchId.takeIf { canShowFloating },
            liveUrl = resolvedLiveUrl?.takeIf { canShowFloating },
            title = latestState.title.takeIf { canShowFloating }
        )
    }
}
