/*
 * Other features use this contract to reach the mine feature. openRoot returns a route string,
 * while openAgreementPolicy needs a Context and returns nothing.
 */
package com.brivirio.billiard.feature.mine.api

import android.content.Context
import com.brivirio.billiard.core.navigation.NavOptions

interface MineEntry {
    fun openRoot(
        args: MineOpenArgs = MineOpenArgs,
        options: NavOptions = NavOptions()
    ): String

    fun openAgreementPolicy(
        context: Context,
        args: AgreementPolicyOpenArgs = AgreementPolicyOpenArgs(),
        options: NavOptions = NavOptions()
    )
}
