/*
 * Groups booking match list items under one date header, identified by a string key.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.ui.component.BilliardMatchDateHeaderUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel

data class BookingDateGroupUiModel(
    val key: String,
    val header: BilliardMatchDateHeaderUiModel,
    val matches: List<BilliardMatchListItemUiModel>,
)
