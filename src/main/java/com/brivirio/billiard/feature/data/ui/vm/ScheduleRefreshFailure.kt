/*
 * Reacts to a failed schedule refresh by showing the refresh-failed toast, but only when no cached
 * items exist.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.feature.data.R

private suspend fun PlayerProfileViewModel.onScheduleRefreshFailed(e: AppError, hasCachedItems: Boolean) {
    if (!hasCachedItems) {
        emitEffect(PlayerProfileUiEffect.ShowToast(R.string.data_player_refresh_failed))
    }
}
