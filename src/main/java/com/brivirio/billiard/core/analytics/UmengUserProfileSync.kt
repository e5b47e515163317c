/*
 * Sends a signed-in user's identity and profile properties to Umeng analytics, and signs the user
 * off on logout. Every call does nothing until the runtime is initialized. Delivery failures are
 * logged by exception class and never thrown. onAuthenticatedLogin stamps the current time and
 * forwards to onLogin. onLogin validates the id, signs in, then sets user_id and the optional time
 * properties.
 */
package com.brivirio.billiard.core.analytics

import android.content.Context
import com.brivirio.billiard.core.common.AppLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class UmengUserProfileSync(
    private val runtime: UmengRuntime,
    private val delivery: UmengAnalyticsDelivery,
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
) : UmengLoginProfileReporter {
    constructor(
        context: Context,
        runtime: UmengRuntime,
    ) : this(runtime, AndroidUmengAnalyticsDelivery(context))

    override fun onAuthenticatedLogin(userId: String, isNewUser: Boolean) {
        // The same timestamp serves as both register and last-login time, so the two match exactly
        // for a new user.
        val loginTime = formatNow()
        onLogin(
            userId = userId,
            provider = null,
            registerTime = if (isNewUser) loginTime else null,
            lastLoginTime = loginTime,
        )
    }

    fun onLogin(
        userId: String,
        provider: String? = null,
        registerTime: String? = null,
        lastLoginTime: String? = null,
    ) {
        if (!runtime.isInitialized()) return
        val sanitizedUserId = userId.trim()
        // Ids of 64 or more UTF-8 bytes are dropped silently. For example, 22 three-byte
        // characters make 66 bytes and are rejected.
        if (sanitizedUserId.isEmpty() || sanitizedUserId.toByteArray(Charsets.UTF_8).size >= 64) return
        // signIn runs first; if it throws, no properties are set.
        runCatching {
            delivery.signIn(
                userId = sanitizedUserId,
                provider = provider?.trim()?.takeIf { it.isNotEmpty() },
            )
            delivery.setUserProperty("user_id", sanitizedUserId)
            // Blank optional values are skipped rather than sent as empty strings.
            registerTime?.trim()?.takeIf { it.isNotEmpty() }?.let {
                delivery.setUserProperty("register_time", it)
            }
            lastLoginTime?.trim()?.takeIf { it.isNotEmpty() }?.let {
                delivery.setUserProperty("last_login_time", it)
            }
        }.onFailure { error ->
            AppLogger.e(TAG, "Umeng user profile sync failed: ${error.javaClass.simpleName}")
        }
    }

    fun onLogout() {
        if (!runtime.isInitialized()) return
        runCatching {
            delivery.signOff()
        }.onFailure { error ->
            AppLogger.e(TAG, "Umeng user profile cleanup failed: ${error.javaClass.simpleName}")
        }
    }

    // A new formatter is built on each call, so no SimpleDateFormat instance is shared. The fixed
    // locale and zone make the output independent of device settings.
    private fun formatNow(): String =
        SimpleDateFormat(PROFILE_TIME_PATTERN, Locale.US).apply {
            timeZone = TimeZone.getTimeZone(PROFILE_TIME_ZONE)
        }.format(Date(nowMillis()))

    private companion object {
        const val TAG = "UmengUserProfile"
        const val PROFILE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"
        const val PROFILE_TIME_ZONE = "Asia/Shanghai"
    }
}
