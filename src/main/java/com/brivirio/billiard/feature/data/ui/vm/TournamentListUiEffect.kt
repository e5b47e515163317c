/*
 * One-off list events: show a toast from a string resource id, or open a tournament with its
 * arguments.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed class TournamentListUiEffect : UiEffect {
    data class ShowToast(
        val messageResId: Int,
    ) : TournamentListUiEffect()

    data class OpenTournamentData(
        val args: TournamentDataArgs,
    ) : TournamentListUiEffect()
}
