/*
 * Builds the runtime environment configuration from JVM system properties. read() parses each
 * property with its own fallback. AppEnvironmentManager keeps one result per instance in current.
 * Code such as the DI modules calls read() directly, which reads the properties again on every
 * call.
 */
package com.brivirio.billiard.environment

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * read() matches these names case-insensitively, and Production is the fallback.
 */
enum class AppEnvironmentId { Development, Test, Production }

/** 运行环境配置：服务地址与各 SDK 的应用标识 */
data class AppEnvironmentConfig(
    val id: AppEnvironmentId,
    /** 接口根地址，以 / 结尾 */
    val baseUrl: String,
    val imAppId: Int,
    val timPushEnabled: Boolean,
    val timPushClientKey: String,
    val wechatAppId: String = "",
    val umengAppKey: String = "",
    val channel: String = "",
    val gdtUserActionSetId: String = "",
    val gdtAppSecretKey: String = "",
)

/**
 * 环境来自设置：JVM/系统属性 billiard.env、billiard.baseUrl、billiard.imAppId、billiard.timPushEnabled、
 * billiard.timPushClientKey、billiard.wechatAppId、billiard.umengAppKey、billiard.channel、billiard.gdtUserActionSetId、
 * billiard.gdtAppSecretKey（未设置时为空）；运行或测试将 baseUrl 指向本机服务。
 */
class AppEnvironmentManager @Inject constructor(@ApplicationContext private val context: Context) {
    /**
     * Computed on first access and then kept. Property changes made later are not seen through
     * this instance.
     */
    val current: AppEnvironmentConfig by lazy { read() }

    companion object {
        fun read(): AppEnvironmentConfig = AppEnvironmentConfig(
            id = setting("billiard.env")?.let { v -> AppEnvironmentId.entries.firstOrNull { it.name.equals(v, true) } }
                ?: AppEnvironmentId.Production,
            baseUrl = (setting("billiard.baseUrl") ?: "http://localhost:8080/").let { if (it.endsWith("/")) it else "$it/" },
            imAppId = setting("billiard.imAppId")?.toIntOrNull() ?: 0,
            timPushEnabled = setting("billiard.timPushEnabled")?.toBooleanStrictOrNull() ?: false,
            timPushClientKey = setting("billiard.timPushClientKey").orEmpty(),
            wechatAppId = setting("billiard.wechatAppId").orEmpty(),
            umengAppKey = setting("billiard.umengAppKey").orEmpty(),
            channel = setting("billiard.channel").orEmpty(),
            gdtUserActionSetId = setting("billiard.gdtUserActionSetId").orEmpty(),
            gdtAppSecretKey = setting("billiard.gdtAppSecretKey").orEmpty(),
        )

        /**
         * Blank values count as unset, so a property set to spaces falls back exactly like a
         * missing one.
         */
        private fun setting(key: String): String? = System.getProperty(key)?.takeIf { it.isNotBlank() }
    }
}
