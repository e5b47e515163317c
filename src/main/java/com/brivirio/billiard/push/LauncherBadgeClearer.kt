/*
 * clearOnAppOpen moves the work to an IO coroutine. There, clear cancels notifications, resolves
 * the launcher component and vendor, builds reset requests and dispatches them. A throw inside
 * clear is caught and logged by exception class name only.
 */
package com.brivirio.billiard.push

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build

import com.brivirio.billiard.core.common.AppLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Cancels this app's notifications and resets the launcher badge through vendor-specific
 * broadcast or provider channels on an IO worker. Logs only the vendor and the outcome.
 */
internal object LauncherBadgeClearer {
    fun clearOnAppOpen(context: Context) {
        // The application context is used so that the launched job holds no reference to an
        // activity.
        val applicationContext = context.applicationContext
        scope.launch {
            runCatching { clear(applicationContext) }
                .onFailure { failure ->
                    AppLogger.w(TAG, "Badge reset failed: ${failure.javaClass.simpleName}")
                }
        }
    }

    internal fun clear(context: Context) {
        // This runs before any launcher or vendor check, so notifications are cancelled even when
        // no badge channel exists.
        context.getSystemService(NotificationManager::class.java)?.cancelAll()
        val launcherIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val component = launcherIntent?.component
        if (component == null) {
            AppLogger.w(TAG, "Badge reset skipped: launcher activity unresolved")
            return
        }
        val vendor = resolveLauncherBadgeVendor(Build.MANUFACTURER, Build.BRAND)
        val requests = buildLauncherBadgeResetRequests(vendor, component.packageName, component.className)
        if (requests.isEmpty()) {
            AppLogger.i(TAG, "Badge reset skipped: vendor=${vendor.name} has no badge channel")
            return
        }
        if (!dispatch(context, requests)) {
            AppLogger.w(TAG, "Badge reset rejected by launcher, vendor=${vendor.name}")
            return
        }
        AppLogger.i(TAG, "Badge reset dispatched, vendor=${vendor.name}")
    }

    /**
     * Requests are tried in list order, stopping at the first one that does not throw. For HUAWEI,
     * the Honor provider is called only if the Huawei call throws. A provider call that returns
     * normally counts as success whatever it returns, and false means every request threw.
     */
    private fun dispatch(context: Context, requests: List<LauncherBadgeResetRequest>): Boolean {
        for (request in requests) {
            val result = runCatching {
                when (request) {
                    is LauncherBadgeResetRequest.Broadcast -> context.sendBroadcast(request.toIntent())
                    is LauncherBadgeResetRequest.ProviderCall -> context.contentResolver.call(
                        Uri.parse(request.uri),
                        request.method,
                        null,
                        request.extras.toBundle(),
                    )
                }
            }
            if (result.isSuccess) return true
        }
        return false
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later clearOnAppOpen
     * calls still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private const val TAG = "LauncherBadgeClearer"
}
