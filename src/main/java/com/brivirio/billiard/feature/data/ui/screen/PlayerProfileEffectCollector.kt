/*
 * Routes one-shot profile effects to their handlers. Navigation effects call the matching callback
 * with the effect's fields. Dialog effects set a Compose state flag to true. The remaining effects
 * vibrate or show a short toast through context. As a FlowCollector, it handles each value emitted
 * by the flow it is given, one at a time in order. This class only sets the dialog flags to true
 * and never resets them to false.
 */
package com.brivirio.billiard.feature.data.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.ui.util.VibrationUtils
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileUiEffect
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileUiEvent
import com.brivirio.billiard.feature.data.ui.vm.PlayerProfileViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerProfileEffectCollector(
    private val onBack: () -> Unit,
    private val onRequireLogin: (onLoginSuccess: () -> Unit) -> Unit,
    private val onOpenMatch: (matchId: String, autoPlayReplay: Boolean, autoPlayLive: Boolean) -> Unit,
    private val onOpenNews: (newsId: String) -> Unit,
    private val onOpenVideoPlayer: (videoId: String, templateTitle: String) -> Unit,
    private val onOpenPlayer: (playerId: String) -> Unit,
    private val onOpenOfficialRanking: () -> Unit,
    private val onOpenPk: (player1Id: String, player1Name: String) -> Unit,
    private val onOpenPlayerRankHistory: (playerId: String, playerName: String, avatarUrl: String?) -> Unit,
    private val context: Context,
    private val viewModel: PlayerProfileViewModel,
    private val showSubscribeHintDialog: MutableState<Boolean>,
    private val showFollowHintDialog: MutableState<Boolean>
) : FlowCollector<PlayerProfileUiEffect> {
    override suspend fun emit(effect: PlayerProfileUiEffect) {
        when (effect) {
            PlayerProfileUiEffect.NavigateBack -> onBack()
            // The login callback receives a lambda that sends FollowConfirmed to the same view
            // model after login succeeds. This lets the follow action go through once the user is
            // signed in.
            PlayerProfileUiEffect.RequireLogin -> onRequireLogin { viewModel.onEvent(PlayerProfileUiEvent.FollowConfirmed) }
            is PlayerProfileUiEffect.OpenMatch ->
                onOpenMatch(effect.matchId, effect.autoPlayReplay, effect.autoPlayLive)
            is PlayerProfileUiEffect.OpenNews -> onOpenNews(effect.newsId)
            is PlayerProfileUiEffect.OpenVideoPlayer -> onOpenVideoPlayer(effect.contentId, effect.playerName)
            is PlayerProfileUiEffect.OpenPlayer -> onOpenPlayer(effect.playerId)
            PlayerProfileUiEffect.OpenOfficialRanking -> onOpenOfficialRanking()
            is PlayerProfileUiEffect.OpenPk -> onOpenPk(effect.playerId, effect.playerName)
            is PlayerProfileUiEffect.OpenPlayerRankHistory ->
                onOpenPlayerRankHistory(effect.playerId, effect.playerName, effect.avatarUrl)
            // The dialog reads this flag elsewhere. Here it is only ever set to true, so if the
            // effect repeats while the flag is already true, the flag stays unchanged.
            PlayerProfileUiEffect.ShowSubscribeHintDialog ->
                showSubscribeHintDialog.value = true
            // Vibration and the toast both use the context passed in. For the toast,
            // messageOverride is used when it is non-null; otherwise messageResId is resolved
            // through getString.
            PlayerProfileUiEffect.VibrateReservationSuccess ->
                VibrationUtils.vibrateReservationToggleSuccess(context)
            is PlayerProfileUiEffect.ShowToast ->
                AppToast.makeText(context, effect.messageOverride ?: context.getString(effect.messageResId), Toast.LENGTH_SHORT).show()
            PlayerProfileUiEffect.ShowFollowHintDialog ->
                showFollowHintDialog.value = true
        }
    }
}
