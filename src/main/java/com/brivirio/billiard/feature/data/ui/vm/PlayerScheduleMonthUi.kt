/*
 * Pairs one month label with the match list items shown under it.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel

data class PlayerScheduleMonthUi(
    val month: String,
    val matches: List<BilliardMatchListItemUiModel>
)
