/*
 * Implements AuthEntry by starting the login activity or the account-deletion activity. Both
 * methods build the activity's intent and pass it to start. start applies the NavOptions and then
 * adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
package com.brivirio.billiard.feature.auth.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.brivirio.billiard.core.navigation.NavOptions
import com.brivirio.billiard.core.navigation.applyNavOptions
import com.brivirio.billiard.feature.auth.api.AuthEntry
import com.brivirio.billiard.feature.auth.api.AuthOpenArgs
import com.brivirio.billiard.feature.auth.ui.activity.AccountDeletionActivity
import com.brivirio.billiard.feature.auth.ui.activity.AuthActivity

/** 登录模块导航：登录页与注销账户页；非 Activity 上下文以新任务启动。 */
object AuthNavigator : AuthEntry {
    override fun open(context: Context, args: AuthOpenArgs, options: NavOptions) {
        start(context, AuthActivity.createIntent(context), options)
    }

    override fun openAccountDeletion(context: Context, options: NavOptions) {
        start(context, AccountDeletionActivity.createIntent(context), options)
    }

    /**
     * Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws on
     * Android, so application and service contexts need the flag.
     */
    private fun start(context: Context, intent: Intent, options: NavOptions) {
        intent.applyNavOptions(options)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
