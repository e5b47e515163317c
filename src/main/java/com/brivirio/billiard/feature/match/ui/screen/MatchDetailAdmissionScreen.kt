/*
 * Connects MatchDetailAdmissionViewModel to navigation callbacks. One effect sends events in, a
 * second collects effects out, and the back gesture becomes a Dismiss event instead of closing the
 * screen directly.
 */
package com.brivirio.billiard.feature.match.ui.screen

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailAdmissionUiEffect
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailAdmissionUiEvent
import com.brivirio.billiard.feature.match.ui.vm.MatchDetailAdmissionViewModel

/**
 * Match detail admission screen.
 *
 * 进入页面时按 matchId/hasLive 提交 `Enter`，
 * 并将 effect 映射到对应回调完成跳转/失败反馈。
 */
@Composable
fun matchDetailAdmissionScreen(
    matchId: String,
    hasLive: Boolean?,
    viewModel: MatchDetailAdmissionViewModel,
    onOpenDetail: (String, Long) -> Unit,
    onNoLive: () -> Unit,
    onError: (AppError) -> Unit,
    onClose: () -> Unit,
) {
    // Keyed on matchId and hasLive, so Enter is sent again whenever either one changes. A null
    // hasLive is passed through as it is.
    LaunchedEffect(matchId, hasLive) {
        viewModel.onEvent(
            MatchDetailAdmissionUiEvent.Enter(
                matchId = matchId,
                hasLive = hasLive,
            )
        )
    }

    // Keyed only on viewModel, so the collection keeps running when matchId changes. It is
    // cancelled only when the view model changes or the screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is MatchDetailAdmissionUiEffect.OpenDetail -> onOpenDetail(effect.matchId, effect.admissionToken)
                MatchDetailAdmissionUiEffect.NoLive -> onNoLive()
                is MatchDetailAdmissionUiEffect.Error -> onError(effect.error)
                MatchDetailAdmissionUiEffect.Close -> onClose()
            }
        }
    }

    // Back is intercepted here. Leaving the screen happens only when the view model emits Close.
    BackHandler {
        viewModel.onEvent(MatchDetailAdmissionUiEvent.Dismiss)
    }
}
