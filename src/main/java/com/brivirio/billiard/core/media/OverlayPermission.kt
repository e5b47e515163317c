/*
 * Checks the system overlay permission and builds the settings Intent for granting it; callers
 * start that Intent themselves.
 */
package com.brivirio.billiard.core.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * 悬浮窗权限工具类：检查"在其他应用上层显示"权限，并构造跳转到系统授权页的 Intent。
 */
internal object OverlayPermission {
    fun canDrawOverlays(context: Context): Boolean {
        return Settings.canDrawOverlays(context)
    }

    fun createManageOverlayIntent(context: Context): Intent {
        // The package: URI points the settings screen at this app.
        val packageUri = Uri.parse("package:${context.packageName}")
        return Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            packageUri
        )
    }
}
