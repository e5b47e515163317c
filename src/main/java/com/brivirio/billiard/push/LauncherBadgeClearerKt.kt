/*
 * Maps the Build manufacturer and brand strings to a launcher vendor. It then turns that vendor
 * and the launcher component into reset requests, which are either broadcasts with extras or
 * content provider calls. Helpers convert the extras into an Intent or a Bundle. The constants
 * hold the action names, provider URIs, method and extra keys that each vendor's request uses.
 */
@file:JvmName("LauncherBadgeClearerKt")

package com.brivirio.billiard.push

import android.content.Intent
import android.os.Bundle

private val XIAOMI_IDENTIFIERS = setOf("xiaomi", "redmi", "poco", "blackshark")
private val HUAWEI_MANUFACTURERS = setOf("huawei")
private val HONOR_MANUFACTURERS = setOf("honor", "hihonor")
private val VIVO_IDENTIFIERS = setOf("vivo", "iqoo")
private val OPPO_IDENTIFIERS = setOf("oppo", "realme", "oneplus")

internal fun resolveLauncherBadgeVendor(manufacturer: String?, brand: String?): LauncherBadgeVendor {
    val manufacturerKey = manufacturer.orEmpty().trim().lowercase()
    // Both inputs are trimmed, lowercased and dropped if empty, so a null or blank manufacturer
    // and brand give UNSUPPORTED; for example, manufacturer " Xiaomi " with brand "Redmi" resolves
    // to XIAOMI.
    val allIdentifiers = setOf(manufacturerKey, brand.orEmpty().trim().lowercase()).filter { it.isNotEmpty() }
    return when {
        // Honor and Huawei are matched on manufacturer only, with Honor checked first, while the
        // later vendors also match on brand; for example, manufacturer "huawei" with brand "poco"
        // stays HUAWEI.
        manufacturerKey in HONOR_MANUFACTURERS -> LauncherBadgeVendor.HONOR
        manufacturerKey in HUAWEI_MANUFACTURERS -> LauncherBadgeVendor.HUAWEI
        allIdentifiers.any { it in XIAOMI_IDENTIFIERS } -> LauncherBadgeVendor.XIAOMI
        allIdentifiers.any { it in VIVO_IDENTIFIERS } -> LauncherBadgeVendor.VIVO
        allIdentifiers.any { it in OPPO_IDENTIFIERS } -> LauncherBadgeVendor.OPPO
        else -> LauncherBadgeVendor.UNSUPPORTED
    }
}

internal fun buildLauncherBadgeResetRequests(
    vendor: LauncherBadgeVendor,
    packageName: String,
    launcherClassName: String,
): List<LauncherBadgeResetRequest> {
    // A blank package or class name yields no requests, which clear logs as the vendor having no
    // badge channel.
    if (packageName.isBlank() || launcherClassName.isBlank()) return emptyList()
    return when (vendor) {
        // The MIUI broadcast takes the component as "package/class" and the message text as the
        // string "0".
        LauncherBadgeVendor.XIAOMI -> listOf(
            LauncherBadgeResetRequest.Broadcast(
                action = MIUI_BADGE_UPDATE_ACTION,
                extras = mapOf(
                    MIUI_EXTRA_COMPONENT_NAME to "$packageName/$launcherClassName",
                    MIUI_EXTRA_MESSAGE_TEXT to "0",
                ),
            ),
        )
        // Both Huawei-family vendors get both provider URIs, each with its own URI first, and
        // dispatch falls back to the second only if the first call throws.
        LauncherBadgeVendor.HUAWEI -> listOf(
            huaweiBadgeRequest(HUAWEI_BADGE_PROVIDER_URI, packageName, launcherClassName),
            huaweiBadgeRequest(HONOR_BADGE_PROVIDER_URI, packageName, launcherClassName),
        )
        LauncherBadgeVendor.HONOR -> listOf(
            huaweiBadgeRequest(HONOR_BADGE_PROVIDER_URI, packageName, launcherClassName),
            huaweiBadgeRequest(HUAWEI_BADGE_PROVIDER_URI, packageName, launcherClassName),
        )
        LauncherBadgeVendor.VIVO -> listOf(
            LauncherBadgeResetRequest.Broadcast(
                action = VIVO_BADGE_UPDATE_ACTION,
                extras = mapOf(
                    VIVO_EXTRA_PACKAGE_NAME to packageName,
                    VIVO_EXTRA_CLASS_NAME to launcherClassName,
                    VIVO_EXTRA_NOTIFICATION_NUM to 0,
                ),
            ),
        )
        LauncherBadgeVendor.OPPO -> listOf(
            LauncherBadgeResetRequest.Broadcast(
                action = OPPO_BADGE_UPDATE_ACTION,
                extras = mapOf(
                    OPPO_EXTRA_PACKAGE_NAME to packageName,
                    OPPO_EXTRA_BADGE_COUNT to OPPO_BADGE_COUNT_CLEARED,
                    OPPO_EXTRA_UPGRADE_COUNT to OPPO_BADGE_COUNT_CLEARED,
                ),
            ),
        )
        LauncherBadgeVendor.UNSUPPORTED -> emptyList<LauncherBadgeResetRequest>()
    }
}

/**
 * Builds a change_badge provider call for the given URI, carrying the package, the class and a
 * zero badge number.
 */
private fun huaweiBadgeRequest(
    uri: String,
    packageName: String,
    launcherClassName: String,
): LauncherBadgeResetRequest.ProviderCall = LauncherBadgeResetRequest.ProviderCall(
    uri = uri,
    method = BADGE_PROVIDER_METHOD,
    extras = mapOf(
        BADGE_KEY_PACKAGE to packageName,
        BADGE_KEY_CLASS to launcherClassName,
        BADGE_KEY_NUMBER to BADGE_COUNT_CLEARED,
    ),
)

/**
 * The Intent carries only the action and the extras, with no package or component set, so any
 * receiver registered for that action can get it.
 */
internal fun LauncherBadgeResetRequest.Broadcast.toIntent(): Intent = Intent(action).putExtras(extras.toBundle())

/**
 * Int, Long, Boolean and String values keep their types; anything else is stored as its toString
 * and a null as a null String, so mapOf("n" to 2.5) gives the String "2.5".
 */
internal fun Map<String, Any?>.toBundle(): Bundle = Bundle().also { bundle ->
    forEach { (key, value) ->
        when (value) {
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            is String -> bundle.putString(key, value)
            else -> bundle.putString(key, value?.toString())
        }
    }
}

internal const val MIUI_BADGE_UPDATE_ACTION = "android.intent.action.APPLICATION_MESSAGE_UPDATE"

internal const val MIUI_EXTRA_COMPONENT_NAME = "android.intent.extra.update_application_component_name"

internal const val MIUI_EXTRA_MESSAGE_TEXT = "android.intent.extra.update_application_message_text"

internal const val HUAWEI_BADGE_PROVIDER_URI = "content://com.huawei.android.launcher.settings/badge/"

internal const val HONOR_BADGE_PROVIDER_URI = "content://com.hihonor.android.launcher.settings/badge/"

internal const val BADGE_PROVIDER_METHOD = "change_badge"

internal const val BADGE_KEY_PACKAGE = "package"

internal const val BADGE_KEY_CLASS = "class"

internal const val BADGE_KEY_NUMBER = "badgenumber"

internal const val VIVO_BADGE_UPDATE_ACTION = "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM"

internal const val VIVO_EXTRA_PACKAGE_NAME = "packageName"

internal const val VIVO_EXTRA_CLASS_NAME = "className"

internal const val VIVO_EXTRA_NOTIFICATION_NUM = "notificationNum"

internal const val OPPO_BADGE_UPDATE_ACTION = "com.oppo.unsettledevent"

internal const val OPPO_EXTRA_PACKAGE_NAME = "pakeageName"

internal const val OPPO_EXTRA_BADGE_COUNT = "number"

internal const val OPPO_EXTRA_UPGRADE_COUNT = "upgradeNumber"

/**
 * Zero badge number placed in the Huawei-family provider call extras.
 */
internal const val BADGE_COUNT_CLEARED = 0

/**
 * Sent as both number and upgradeNumber in the OPPO broadcast.
 */
internal const val OPPO_BADGE_COUNT_CLEARED = -1
