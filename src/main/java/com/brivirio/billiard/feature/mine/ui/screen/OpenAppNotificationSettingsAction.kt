/*
 * Opens the app's system notification settings through the shared permission helper and returns
 * the helper's NotificationSettingsOpenResult as is.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.content.Context
import com.brivirio.billiard.core.ui.permission.NotificationSettingsOpenResult
import com.brivirio.billiard.core.ui.permission.openAppNotificationSettings

internal fun openNotificationSettings(context: Context): NotificationSettingsOpenResult =
    openAppNotificationSettings(context)
