package com.brivirio.billiard.feature.auth.api

import android.content.Context
import com.brivirio.billiard.core.navigation.NavOptions

/**
 * 登录模块对外入口，经 [AuthEntryProvider] 按类注册与查找。
 */
interface AuthEntry {
    /** 打开登录页。 */
    fun open(
        context: Context,
        args: AuthOpenArgs = AuthOpenArgs,
        options: NavOptions = NavOptions(),
    )

    /** 打开注销账户页。 */
    fun openAccountDeletion(
        context: Context,
        options: NavOptions = NavOptions(),
    )
}
