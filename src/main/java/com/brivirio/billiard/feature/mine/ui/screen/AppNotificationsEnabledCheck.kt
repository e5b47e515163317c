/*
 * Reports whether the app's notifications are enabled by delegating to the shared permission
 * helper.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.content.Context
import com.brivirio.billiard.core.ui.permission.areAppNotificationsEnabled

internal fun appNotificationsEnabled(context: Context): Boolean =
    areAppNotificationsEnabled(context)
