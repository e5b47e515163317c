/*
 * Wraps the GDT App Action SDK. initializeAfterConsent checks the enabled flag, compares the
 * trimmed channel against TARGET_CHANNEL and requires both credentials, then initializes and
 * starts the SDK once. Two atomic flags, channel match and initialization, are shared with the
 * report methods, which send login or new-user register actions only when both flags are true. SDK
 * exceptions are caught and logged by class name, so they do not reach the caller.
 */
package com.brivirio.billiard.core.analytics

import android.content.Context
import com.qq.gdt.action.ActionUtils
import com.qq.gdt.action.GDTAction
import com.brivirio.billiard.core.common.AppLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 广点通应用分发归因（GDT App Action SDK）接入封装。
 *
 * 归因时机：仅在隐私同意后调用 [initializeAfterConsent]。
 * 渠道命中：读取 [GdtAttributionConfig.channel]，只有 `txqqgdt` 才允许初始化。
 * 上报事件：[reportRegister] 仅在新注册成功时上报；[reportLogin] 用于登录成功。
 */
class GdtAttribution(
    context: Context,
    private val config: GdtAttributionConfig,
) {
    private val appContext: Context = context.applicationContext
    private val initialized = AtomicBoolean(false)
    private val channelMatched = AtomicBoolean(false)

    /** 是否为广点通目标渠道（未同意前恒为 false；[initializeAfterConsent] 后缓存判定结果）。 */
    val isTargetChannel: Boolean
        get() = channelMatched.get()

    /**
     * 隐私同意后初始化广点通 SDK 并启动。
     *
     * @return SDK 是否已初始化（命中目标渠道且 config 完整）。
     */
    fun initializeAfterConsent(): Boolean {
        if (!config.enabled) return false
        // An earlier success returns true without re-reading the config.
        if (initialized.get()) return true
        val channel = config.channel.trim()
        val matched = channel == TARGET_CHANNEL
        // The match is cached even when init is later skipped, so isTargetChannel can be true
        // while reports stay disabled.
        channelMatched.set(matched)
        // Only booleans are logged for the id and secret, never their values.
        AppLogger.i(
            TAG,
            "packageChannel=${config.channel}, matched=$matched, " +
                "hasSetId=${!config.userActionSetId.isBlank()}, " +
                "hasSecret=${!config.appSecretKey.isBlank()}",
        )
        if (!matched) return false
        if (config.userActionSetId.isBlank() || config.appSecretKey.isBlank()) {
            AppLogger.e(TAG, "missing userActionSetId or appSecretKey, skip init")
            return false
        }
        // Only one concurrent caller proceeds. A losing caller returns the flag as it stands,
        // which is false if the winner's init has already failed.
        if (!initialized.compareAndSet(false, true)) return initialized.get()
        // On failure the flag is reset to false, so a later call can retry initialization.
        return runCatching {
            GDTAction.init(
                appContext,
                config.userActionSetId.trim(),
                config.appSecretKey.trim(),
                TARGET_CHANNEL,
            )
            GDTAction.start()
            AppLogger.i(TAG, "GDTAction init+start success")
            true
        }.onFailure { error ->
            initialized.set(false)
            AppLogger.e(
                TAG,
                "GDTAction init failed: ${error::class.java.simpleName}",
            )
        }.getOrDefault(false)
    }

    /**
     * 登录行为上报。仅当渠道命中且 SDK 已初始化时生效；其它渠道直接 no-op。
     * @param method 登录方式字段；为空白时使用 `"app"`。
     */
    fun reportLogin(method: String) {
        if (!readyToReport()) return
        // For example, "  " becomes "app" and " sms " becomes "sms".
        val safeMethod = method.trim().ifBlank { DEFAULT_METHOD }
        runCatching {
            ActionUtils.onLogin(safeMethod, true)
            AppLogger.i(TAG, "onLogin sent, method=$safeMethod")
        }.onFailure { error ->
            AppLogger.e(TAG, "onLogin failed: ${error::class.java.simpleName}")
        }
    }

    /**
     * 新注册成功后的转化上报。
     * @param method 注册方式字段；为空白时使用 `"app"`。
     */
    fun reportRegister(method: String, isNewUser: Boolean) {
        // Calls for returning users, or calls made before a successful init, send nothing.
        if (!isNewUser || !readyToReport()) return
        val safeMethod = method.trim().ifBlank { DEFAULT_METHOD }
        runCatching {
            ActionUtils.onRegister(safeMethod, true)
            AppLogger.i(TAG, "onRegister sent, method=$safeMethod")
        }.onFailure { error ->
            AppLogger.e(TAG, "onRegister failed: ${error::class.java.simpleName}")
        }
    }

    private fun readyToReport(): Boolean =
        channelMatched.get() && initialized.get()

    companion object {
        private const val TAG = "GdtAttribution"

        /** 目标渠道号。 */
        const val TARGET_CHANNEL: String = "txqqgdt"

        /** method 为空白时的兜底值。 */
        private const val DEFAULT_METHOD: String = "app"
    }
}
