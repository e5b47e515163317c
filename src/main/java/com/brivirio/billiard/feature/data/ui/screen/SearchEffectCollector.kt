/*
 * Routes each one-shot effect from the search view model to the screen. Navigation effects call
 * the matching callback with the effect's fields. The subscribe hint is raised through a shared
 * MutableState flag. Vibration and toasts go through the held Context. Because the class is a
 * FlowCollector, an instance can be passed straight to a flow's collect call, which feeds effects
 * to emit one at a time.
 */
package com.brivirio.billiard.feature.data.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.ui.util.VibrationUtils
import com.brivirio.billiard.feature.data.ui.vm.SearchUiEffect
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs
import kotlinx.coroutines.flow.FlowCollector

internal class SearchEffectCollector(
    private val onBack: () -> Unit,
    private val onOpenPlayerProfile: (String) -> Unit,
    private val onOpenMatchDetail: (String, Boolean, Boolean) -> Unit,
    private val onOpenTournamentData: (TournamentDataArgs) -> Unit,
    private val onOpenNewsDetail: (String) -> Unit,
    private val onOpenVideoPlayer: (String, String) -> Unit,
    private val context: Context,
    private val showSubscribeHintDialog: MutableState<Boolean>
) : FlowCollector<SearchUiEffect> {
    override suspend fun emit(uiEffect: SearchUiEffect) {
        when (uiEffect) {
            SearchUiEffect.NavigateBack -> onBack()
            is SearchUiEffect.OpenPlayerProfile -> onOpenPlayerProfile(uiEffect.playerId)
            is SearchUiEffect.OpenMatchDetail -> onOpenMatchDetail(uiEffect.matchId, uiEffect.autoPlayReplay, uiEffect.autoPlayLive)
            is SearchUiEffect.OpenTournamentData -> onOpenTournamentData(uiEffect.args)
            is SearchUiEffect.OpenNewsDetail -> onOpenNewsDetail(uiEffect.newsId)
            is SearchUiEffect.OpenVideoPlayer -> onOpenVideoPlayer(uiEffect.contentId, uiEffect.playerName)
            // Only raises the flag; nothing in this class sets it back to false.
            SearchUiEffect.ShowSubscribeHintDialog -> showSubscribeHintDialog.value = true
            SearchUiEffect.VibrateReservationSuccess -> {
                VibrationUtils.vibrateReservationToggleSuccess(context)
            }
            is SearchUiEffect.ShowToast -> {
                // A non-null messageOverride is shown as is; otherwise messageResId is resolved to
                // a string through the context.
                AppToast.makeText(
                    context,
                    uiEffect.messageOverride ?: context.getString(uiEffect.messageResId),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
