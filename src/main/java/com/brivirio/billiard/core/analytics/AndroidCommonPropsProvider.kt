/*
 * Builds the common property map attached to analytics events on a real device. Identifiers come
 * from injected lambdas, version and channel from UmengConfig, device and OS strings from Build,
 * and the network label from ConnectivityManager and TelephonyManager. Each call to current()
 * reads everything afresh. Every read that can fail is wrapped, so the map is still returned with
 * a fallback value.
 */
package com.brivirio.billiard.core.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager

/**
 * 真机实现：从系统读取可确定的设备/网络字段。
 *
 * - `anonymous_id` / `device_id`：通过 lambda 注入。
 * - 网络：wifi / 5g / 4g / 3g / 2g / cellular / ethernet / vpn / offline。
 * - 网络类型读取失败时落到 `"unknown"`，不抛错。
 */
class AndroidCommonPropsProvider(
    context: Context,
    private val config: UmengConfig,
    private val anonymousIdProvider: () -> String,
    private val deviceIdProvider: () -> String,
) : CommonPropsProvider {

    /**
     * 用 applicationContext 持有，避免泄漏 Activity。
     */
    private val appContext: Context = context.applicationContext

    /**
     * A failed identifier lambda becomes an empty string and a failed network read becomes
     * "unknown", so one bad source does not drop the whole map.
     */
    override fun current(): Map<String, Any> = mapOf(
        "anonymous_id" to readIdentifier(anonymousIdProvider),
        "device_id" to readIdentifier(deviceIdProvider),
        "platform" to "Android",
        "app_version" to config.appVersion,
        "manufacturer" to Build.MANUFACTURER,
        "manufacturer_model" to Build.MODEL,
        "x_os_version" to
            "Android/${Build.VERSION.RELEASE};${Build.MODEL};${Build.MANUFACTURER}",
        "os_version" to "Android/${Build.VERSION.RELEASE}",
        "channel" to config.channel,
        "network_type" to readNetworkType(),
    )

    /**
     * 身份字段读取失败时回退为空串，不影响业务流程。
     */
    private fun readIdentifier(provider: () -> String): String = runCatching {
        // Any exception from the lambda is swallowed, and the result is trimmed, so " abc "
        // becomes "abc".
        provider()
    }.getOrDefault("").trim()

    /** 通过 [ConnectivityManager] 读取网络类型；权限不足或异常时回落至 `unknown`。 */
    private fun readNetworkType(): String = runCatching {
        // A null service throws here, and runCatching turns that, or an exception from missing
        // permission, into "unknown".
        val cm = appContext.getSystemService(ConnectivityManager::class.java)!!
        val network = cm.activeNetwork
        // Null capabilities, such as when there is no active network, report "offline".
        val caps = cm.getNetworkCapabilities(network) ?: return@runCatching "offline"
        // Transports are tested in order, so a network that has both Wi-Fi and VPN transports
        // reports "wifi", and "vpn" appears only when no earlier transport matches.
        when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> cellularNetworkType()
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "vpn"
            else -> "unknown"
        }
    }.getOrDefault("unknown")

    /** 蜂窝网络再区分 2G/3G/4G/5G；读取异常由 [readNetworkType] 兜底。 */
    private fun cellularNetworkType(): String {
        val tm = appContext.getSystemService(TelephonyManager::class.java)!!
        @Suppress("DEPRECATION")
        val raw = tm.dataNetworkType
        // Codes not listed, including unknown ones, fall back to the generic "cellular".
        // Exceptions here propagate to the runCatching in readNetworkType.
        return when (raw) {
            TelephonyManager.NETWORK_TYPE_LTE -> "4g"
            TelephonyManager.NETWORK_TYPE_NR -> "5g"
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_UMTS,
            -> "3g"
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            -> "2g"
            else -> "cellular"
        }
    }
}
