/*
 * Implements the cross-module MineEntry contract as a singleton. openRoot only hands back the root
 * route for the caller to navigate with. openAgreementPolicy builds the agreement intent from the
 * requested initial tab and starts it with the caller's navigation options.
 */
package com.brivirio.billiard.feature.mine.navigation

import android.content.Context
import com.brivirio.billiard.core.navigation.NavOptions
import com.brivirio.billiard.core.navigation.applyNavOptions
import com.brivirio.billiard.feature.mine.api.AgreementPolicyOpenArgs
import com.brivirio.billiard.feature.mine.api.MineEntry
import com.brivirio.billiard.feature.mine.api.MineOpenArgs
import com.brivirio.billiard.feature.mine.ui.activity.MineSubActivity

/**
 * 供其他 feature 通过跨模块 API 拉起「我的」相关页面的公开入口。
 */
object MineNavigator : MineEntry {

    /**
     * Args and options are ignored, so every call returns the same route string.
     */
    override fun openRoot(args: MineOpenArgs, options: NavOptions): String {
        // 只返回「我的」Tab 的根路由，不做实际跳转。
        return "mine"
    }

    override fun openAgreementPolicy(
        context: Context,
        args: AgreementPolicyOpenArgs,
        options: NavOptions
    ) {
        val intent = MineSubActivity.createAgreementIntent(context, args.initialTab)
        // The options are applied to the intent before startActivity, so they affect this launch.
        context.startActivity(intent.applyNavOptions(options))
    }
}
