/*
 * Turns each MineUiEffect collected from a flow into a navigation action: auth through the
 * optional callback, profile editing through MineSubActivity, and the agreement policy through
 * MineNavigator.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.content.Context
import com.brivirio.billiard.core.data.repository.MineEntryType
import com.brivirio.billiard.core.navigation.NavOptions
import com.brivirio.billiard.feature.mine.api.MineEntry
import com.brivirio.billiard.feature.mine.navigation.MineNavigator
import com.brivirio.billiard.feature.mine.ui.activity.MineSubActivity
import com.brivirio.billiard.feature.mine.ui.vm.MineUiEffect
import kotlinx.coroutines.flow.FlowCollector

internal class MineEffectCollector(
    private val onOpenAuth: (() -> Unit)?,
    private val context: Context,
) : FlowCollector<MineUiEffect> {
    override suspend fun emit(value: MineUiEffect) {
        when (value) {
            // When onOpenAuth is null, this effect is dropped with no action.
            MineUiEffect.NavigateToAuth -> onOpenAuth?.invoke()
            MineUiEffect.NavigateToEditProfile -> {
                // Starts MineSubActivity with the EditProfile entry type, using the held context.
                context.startActivity(MineSubActivity.createIntent(context, MineEntryType.EditProfile))
            }
            // Uses default NavOptions.
            MineUiEffect.NavigateToAgreementPolicy -> {
                (MineNavigator as MineEntry).openAgreementPolicy(context, options = NavOptions())
            }
        }
    }
}
