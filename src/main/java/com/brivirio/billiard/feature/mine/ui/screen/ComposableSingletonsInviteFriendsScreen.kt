/*
 * Holds two composable lambdas that render InviteFriendsContent with a default state and four
 * no-op callbacks; each is built once through composableLambdaInstance and kept as a shared value.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.brivirio.billiard.feature.mine.ui.vm.InviteFriendsUiState

internal object `ComposableSingletons$InviteFriendsScreenKt` {
    val `lambda$2013926491`: (Composer, Int) -> Unit = composableLambdaInstance(
        2013926491,
        false,
        @Composable {
            InviteFriendsContent(InviteFriendsUiState(), {}, {}, {}, {})
        }
    ) as (Composer, Int) -> Unit
    val `lambda$_2063193365`: (Composer, Int) -> Unit = composableLambdaInstance(
        -2063193365,
        false,
        @Composable {
            // Same call as above except isLoading is true, which gives the loading variant.
            InviteFriendsContent(InviteFriendsUiState(isLoading = true), {}, {}, {}, {})
        }
    ) as (Composer, Int) -> Unit
}
