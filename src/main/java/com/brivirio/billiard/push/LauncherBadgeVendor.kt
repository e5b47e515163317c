/*
 * Enumerates badge-related launcher vendors plus an UNSUPPORTED case.
 */
package com.brivirio.billiard.push

internal enum class LauncherBadgeVendor {
    XIAOMI,
    HUAWEI,
    HONOR,
    VIVO,
    OPPO,
    UNSUPPORTED,
}
