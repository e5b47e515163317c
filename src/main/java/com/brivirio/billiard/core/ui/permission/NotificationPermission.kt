/*
 * Checks, requests and routes around the notification permission from Compose, and opens the
 * system settings when a dialog can no longer help. rememberNotificationPermissionRequester first
 * classifies the current state with resolveExistingNotificationPermission. Only when the runtime
 * permission is still missing does it read a saved "requested" flag and the rationale check. It
 * then either reports RequiresSettings right away or launches the system request. The launcher
 * callback saves the flag and maps the outcome through resolveNotificationRequestResult. The
 * decision rules live in plain resolver functions apart from the Android calls, and
 * openAppNotificationSettings tries the per-app notification screen before falling back to the app
 * details screen.
 */
package com.brivirio.billiard.core.ui.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog

/**
 * The preferences file and key record whether the system permission dialog has been launched at
 * least once; the launcher callback writes the flag and the next request reads it.
 */
const val NOTIFICATION_PERMISSION_PREFS = "notification_permission"
const val KEY_NOTIFICATION_PERMISSION_REQUESTED = "requested"
/**
 * This raw action string is returned by notificationSettingsAction only for SDK levels below O.
 */
private const val LEGACY_APP_NOTIFICATION_SETTINGS_ACTION =
    "android.settings.APP_NOTIFICATION_SETTINGS"
private const val LEGACY_EXTRA_APP_PACKAGE = "app_package"
private const val LEGACY_EXTRA_APP_UID = "app_uid"
private const val PACKAGE_SCHEME = "package"

@Composable
fun rememberNotificationPermissionRequester(): NotificationPermissionRequester {
    val context = LocalContext.current
    // This may be null when no Activity is found in the ContextWrapper chain; in that case every
    // rationale check below counts as false.
    val activity = context.findActivity()
    val preferences = remember(context) {
        context.getSharedPreferences(
            NOTIFICATION_PERMISSION_PREFS,
            Context.MODE_PRIVATE,
        )
    }
    // Holds the caller's callback from launch until the launcher result arrives; only one is kept,
    // so a second request before the result replaces the first callback.
    var pendingCallback by remember { mutableStateOf<((NotificationPermissionResult) -> Unit)?>(null) }
    // Whether the permission had already been requested before the current launch.
    var requestedBeforeLaunch by remember { mutableStateOf(false) }
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { isGranted ->
        preferences.edit().putBoolean(KEY_NOTIFICATION_PERMISSION_REQUESTED, true).apply()
        val result = resolveNotificationRequestResult(
            granted = isGranted,
            requestedBefore = requestedBeforeLaunch,
            shouldShowRationale = activity != null &&
                ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.POST_NOTIFICATIONS,
                ),
        )
        // The callback is cleared after it runs so a later result cannot invoke it again.
        pendingCallback?.invoke(result)
        pendingCallback = null
    }
    // The requester is rebuilt when the context, activity or launcher changes, and it re-reads the
    // live permission state on every request instead of caching it.
    return remember(context, activity, launcher) {
        NotificationPermissionRequester { callback ->
            when (
                val existingResult = resolveExistingNotificationPermission(
                    isAndroid13OrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU,
                    runtimePermissionGranted = ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS,
                    ) == PackageManager.PERMISSION_GRANTED,
                    notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled(),
                )
            ) {
                // A null result means Android 13+ without the runtime permission, so a dialog may
                // still be possible.
                null -> {
                    val alreadyRequested = preferences.getBoolean(
                        KEY_NOTIFICATION_PERMISSION_REQUESTED,
                        false,
                    )

                    // After an earlier request, a false rationale is treated as "the dialog will
                    // not appear again", so the caller is sent straight to settings; with no
                    // Activity, the request is launched anyway.
                    if (alreadyRequested && activity != null &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                            activity,
                            Manifest.permission.POST_NOTIFICATIONS,
                        )
                    ) {
                        callback(NotificationPermissionResult.RequiresSettings)
                    } else {
                        pendingCallback = callback
                        // This snapshot is taken before launch because the callback sets the saved
                        // flag to true before it resolves the result.
                        requestedBeforeLaunch = alreadyRequested
                        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
                else -> callback(existingResult)
            }
        }
    }
}

/**
 * Notifications can be posted only if the app-level switch is on; on Android 13+ the runtime
 * permission must also be granted.
 */
fun areAppNotificationsEnabled(context: Context): Boolean {
    return resolveAppNotificationsEnabled(
        isAndroid13OrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU,
        runtimePermissionGranted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED,
        notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled(),
    )
}

internal fun resolveAppNotificationsEnabled(
    isAndroid13OrAbove: Boolean,
    runtimePermissionGranted: Boolean,
    notificationsEnabled: Boolean,
): Boolean {
    // For example, with isAndroid13OrAbove=true, granted=false and enabled=true the result is
    // false; with isAndroid13OrAbove=false and the same other inputs it is true.
    return notificationsEnabled && (!isAndroid13OrAbove || runtimePermissionGranted)
}

/**
 * Returns null only when a runtime request is still needed; otherwise the app-level switch
 * decides, and a disabled switch gives RequiresSettings because a permission dialog cannot turn it
 * on.
 */
internal fun resolveExistingNotificationPermission(
    isAndroid13OrAbove: Boolean,
    runtimePermissionGranted: Boolean,
    notificationsEnabled: Boolean,
): NotificationPermissionResult? {
    if (isAndroid13OrAbove && !runtimePermissionGranted) {
        return null
    }

    return if (notificationsEnabled) {
        NotificationPermissionResult.Granted
    } else {
        NotificationPermissionResult.RequiresSettings
    }
}

/**
 * A first denial stays Denied. For example, granted=false, requestedBefore=true and
 * shouldShowRationale=false give RequiresSettings.
 */
internal fun resolveNotificationRequestResult(
    granted: Boolean,
    requestedBefore: Boolean,
    shouldShowRationale: Boolean,
): NotificationPermissionResult {
    return when {
        granted -> NotificationPermissionResult.Granted
        requestedBefore && !shouldShowRationale -> NotificationPermissionResult.RequiresSettings
        else -> NotificationPermissionResult.Denied
    }
}

/**
 * The dialog is stateless, and the caller decides what the confirm and dismiss actions do.
 */
@Composable
fun NotificationPermissionSettingsDialog(
    onDismiss: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    BilliardConfirmDialog(
        title = stringResource(R.string.common_notification_permission_title),
        message = stringResource(R.string.common_notification_permission_message),
        confirmText = stringResource(R.string.common_notification_permission_settings),
        dismissText = stringResource(R.string.common_notification_permission_later),
        onConfirm = onOpenSettings,
        onDismiss = onDismiss,
    )
}

fun openAppNotificationSettings(context: Context): NotificationSettingsOpenResult {
    return openNotificationSettingsWithFallback(
        openNotificationSettings = {
            tryStartActivity(
                context = context,
                intent = createAppNotificationSettingsIntent(context),
            )
        },
        openApplicationDetails = {
            tryStartActivity(
                context = context,
                intent = createApplicationDetailsIntent(context),
            )
        },
    )
}

/**
 * The checks short-circuit: the application-details lambda runs only if the first one returns
 * false, and Failed is returned when both return false.
 */
internal fun openNotificationSettingsWithFallback(
    openNotificationSettings: () -> Boolean,
    openApplicationDetails: () -> Boolean,
): NotificationSettingsOpenResult {
    return when {
        openNotificationSettings() -> NotificationSettingsOpenResult.NotificationSettings
        openApplicationDetails() -> NotificationSettingsOpenResult.ApplicationDetails
        else -> NotificationSettingsOpenResult.Failed
    }
}

/**
 * EXTRA_APP_PACKAGE names the app whose notification screen is opened. FLAG_ACTIVITY_NEW_TASK is
 * added because starting an activity from a non-Activity context needs a new task.
 */
private fun createAppNotificationSettingsIntent(context: Context): Intent {
    return Intent(notificationSettingsAction(Build.VERSION.SDK_INT)).apply {
        putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}

/**
 * This screen is addressed through a package: URI rather than an extra.
 */
private fun createApplicationDetailsIntent(context: Context): Intent {
    return Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts(PACKAGE_SCHEME, context.packageName, null),
    ).apply {
        if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}

/**
 * Catching RuntimeException covers ActivityNotFoundException when nothing handles the intent, and
 * returning false lets the caller try the next screen.
 */
private fun tryStartActivity(context: Context, intent: Intent): Boolean {
    return try {
        context.startActivity(intent)
        true
    } catch (_: RuntimeException) {
        false
    }
}

/**
 * Follows baseContext through the wrappers until it finds an Activity, and returns null when it
 * reaches a context that is neither.
 */
private tailrec fun Context.findActivity(): Activity? {
    return when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
}

/**
 * The SDK level is passed in rather than read from Build inside the function; the cutoff is API 26
 * (O).
 */
fun notificationSettingsAction(sdkInt: Int): String {
    return if (sdkInt >= Build.VERSION_CODES.O) {
        Settings.ACTION_APP_NOTIFICATION_SETTINGS
    } else {
        LEGACY_APP_NOTIFICATION_SETTINGS_ACTION
    }
}
