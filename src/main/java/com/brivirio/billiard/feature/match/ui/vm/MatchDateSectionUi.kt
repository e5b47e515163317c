/*
 * Bundles one section's data: a string date key, its date header model and the list of battle
 * group models under it.
 */
package com.brivirio.billiard.feature.match.ui.vm

import com.brivirio.billiard.core.ui.component.BilliardMatchBattleGroupUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchDateHeaderUiModel

data class MatchDateSectionUi(
    val dateKey: String,
    val header: BilliardMatchDateHeaderUiModel,
    val groups: List<BilliardMatchBattleGroupUiModel>,
)
