/*
 * Builds the client configuration snapshot from the config API and keeps the latest one in memory.
 * loadConfigs fetches the item list and rejects any response code other than 200. It folds the
 * items into a ClientConfigSnapshot, where each key has its own parser for the item's value type.
 * On success it caches the snapshot for getCurrentConfig and writes the CDN domain to the optional
 * StorageService. Items with unknown keys or unreadable values leave the defaults untouched.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.storage.StorageService
import com.brivirio.billiard.core.network.api.ConfigApiService
import com.brivirio.billiard.core.network.dto.ConfigItemDto
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

class RealConfigRepository(
    private val apiService: ConfigApiService,
    private val storage: StorageService? = null
) : ConfigRepository {
    /**
     * Null until the first successful load and never cleared afterwards. Volatile, so a caller
     * reading it from another thread sees the latest assigned snapshot.
     */
    @Volatile
    private var latestConfig: ClientConfigSnapshot? = null

    override fun getCurrentConfig(): ClientConfigSnapshot? = latestConfig

    override suspend fun loadConfigs(): AppResult<ClientConfigSnapshot> {
        return try {
            val response = apiService.listConfigs()
            // A non-200 code becomes a Biz error that carries the server's message, or a Server
            // error when that message is blank.
            if (response.code != SUCCESS_CODE) {
                return response.displayMessage.takeIf { it.isNotBlank() }
                    ?.let { AppResult.Failure(AppError.Biz(it)) }
                    ?: AppResult.Failure(AppError.Server)
            }

            // A missing or empty data list folds into a default ClientConfigSnapshot. Even that
            // default is cached and its cdnDomain is written to storage.
            response.data.orEmpty().toClientConfigSnapshot().also {
                latestConfig = it
                storage?.putString(STORAGE_KEY_CDN_DOMAIN, it.cdnDomain)
            }.let { AppResult.Success(it) }
        } catch (cancellation: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of the cancellation being
            // reported as a Network failure.
            throw cancellation
        } catch (e: Exception) {
            // Any other exception thrown while fetching or converting the response is reported as
            // a Network failure.
            AppResult.Failure(AppError.Network)
        }
    }

    private fun List<ConfigItemDto>.toClientConfigSnapshot(): ClientConfigSnapshot {
        // Items are applied in list order, each one replacing its fields in the running snapshot.
        // When a key appears twice, the later readable item wins. An item whose parser returns
        // null keeps whatever value the snapshot already had.
        return fold(ClientConfigSnapshot()) { result, item ->
            when (item.configKey) {
                KEY_CDN_DOMAIN -> parseString(item)?.let { result.copy(cdnDomain = it) } ?: result
                KEY_BUSINESS_EMAIL -> parseString(item)?.let { result.copy(businessEmail = it.trim()) } ?: result
                KEY_SHARE_URL -> parseShareUrls(item)?.let {
                    result.copy(
                        contentShareUrl = it.content,
                        invitationShareUrl = it.invitation,
                        battleShareUrl = it.battle
                    )
                } ?: result
                KEY_BANNER_SWITCH -> parseBoolean(item)?.let { result.copy(bannerEnabled = it) } ?: result
                KEY_COPYRIGHT_EMAIL -> parseString(item)?.let { result.copy(copyrightEmail = it.trim()) } ?: result
                KEY_VERSION_CONTROL -> parseVersionControl(item)?.let { result.copy(versionControl = it) } ?: result
                KEY_SPLASH_PAGE -> parseOnboardingImageUrls(item)?.let { result.copy(onboardingImageUrls = it) } ?: result
                KEY_LOGIN_WAY -> parseLoginWays(item)?.let { result.copy(loginWays = it) } ?: result
                else -> result
            }
        }
    }

    /**
     * A JSON-typed value is normalized first. A string-typed value is parsed as JSON when
     * possible, so "[\"a\",\"b\"]" yields [a, b], and a blank string yields an empty list.
     */
    private fun parseOnboardingImageUrls(item: ConfigItemDto): List<String>? {
        val value = when (item.valueType) {
            VALUE_TYPE_JSON -> normalizedJsonElement(item.configValue)
            VALUE_TYPE_STRING -> {
                val primitive = item.configValue as? JsonPrimitive ?: return null
                val raw = primitive.contentOrNull ?: return null
                if (raw.isBlank()) {
                    return emptyList()
                }
                // A string that is not valid JSON is treated as a single URL.
                runCatching { JSON.parseToJsonElement(raw) }.getOrNull()
                    ?: JsonPrimitive(raw)
            }
            else -> return null
        }
        // Only the first three array entries are kept. An entry that is not a primitive becomes ""
        // instead of being dropped, so positions stay aligned with the pages. A lone primitive
        // becomes a one-element list, or an empty list when blank.
        return when (value) {
            is JsonArray -> value.take(ONBOARDING_PAGE_COUNT).map {
                (it as? JsonPrimitive)?.contentOrNull.orEmpty().trim()
            }
            is JsonPrimitive -> value.contentOrNull
                ?.trim()
                ?.takeIf(String::isNotBlank)
                ?.let(::listOf)
                ?: emptyList()
            else -> null
        }
    }

    /**
     * Each URL is trimmed and blanks become "". The result is null when all three URLs are empty,
     * so the item then leaves the previous share URLs in place.
     */
    private fun parseShareUrls(item: ConfigItemDto): ShareUrlConfig? {
        if (item.valueType != VALUE_TYPE_JSON) return null
        val value = normalizedJsonElement(item.configValue) as? JsonObject ?: return null
        val config = ShareUrlConfig(
            content = value.stringValue("content")?.trim()?.takeIf(String::isNotBlank).orEmpty(),
            invitation = value.stringValue("invitation")?.trim()?.takeIf(String::isNotBlank).orEmpty(),
            battle = value.stringValue("battle")?.trim()?.takeIf(String::isNotBlank).orEmpty()
        )
        return config.takeIf { it.content.isNotEmpty() || it.invitation.isNotEmpty() || it.battle.isNotEmpty() }
    }

    /**
     * Missing or mistyped sub-objects do not fail the parse; their version and prompt fields
     * simply default to empty strings. Only a non-JSON value type or a non-object value returns
     * null.
     */
    private fun parseVersionControl(item: ConfigItemDto): VersionControlConfig? {
        if (item.valueType != VALUE_TYPE_JSON) return null
        val value = normalizedJsonElement(item.configValue) as? JsonObject ?: return null
        val minimum = value["minVersion"]
        val weakUpdate = value["weakUpdateVersions"] as? JsonObject
        val nowVersion = value["nowVersion"] as? JsonObject
        return VersionControlConfig(
            minVersion = minimum.toMinimumVersionConfig(),
            forceUpdateVersions = value["forceUpdateVersions"].toForceUpdateVersionsConfig(),
            weakUpdate = WeakUpdateConfig(
                version = weakUpdate?.stringValue("version").orEmpty(),
                promptContent = weakUpdate?.stringValue("promptContent").orEmpty()
            ),
            nowVersion = NowVersionConfig(
                version = nowVersion?.stringValue("version").orEmpty(),
                promptContent = nowVersion?.stringValue("promptContent").orEmpty()
            )
        )
    }

    /**
     * minVersion may be an object with version and promptContent, or a bare primitive holding only
     * the version. Anything else gives the default config.
     */
    private fun JsonElement?.toMinimumVersionConfig(): MinimumVersionConfig {
        return when (this) {
            is JsonObject -> MinimumVersionConfig(
                version = stringValue("version").orEmpty(),
                promptContent = stringValue("promptContent").orEmpty()
            )
            is JsonPrimitive -> MinimumVersionConfig(version = contentOrNull.orEmpty())
            else -> MinimumVersionConfig()
        }
    }

    /**
     * Accepts either an object with a "versions" array or a bare array. promptContent can only
     * come from the object form. Entries that are not primitives, or that are JSON null, are
     * dropped.
     */
    private fun JsonElement?.toForceUpdateVersionsConfig(): ForceUpdateVersionsConfig {
        val arrayVersions = when (this) {
            is JsonObject -> this["versions"] as? JsonArray
            is JsonArray -> this
            else -> null
        }
        return ForceUpdateVersionsConfig(
            versions = arrayVersions
                ?.mapNotNull { element -> (element as? JsonPrimitive)?.contentOrNull }
                .orEmpty(),
            promptContent = (this as? JsonObject)?.stringValue("promptContent").orEmpty()
        )
    }

    /**
     * A value-type mismatch or a non-primitive value gives null. A JSON null also gives null,
     * because contentOrNull returns null for it.
     */
    private fun parseString(item: ConfigItemDto): String? {
        if (item.valueType != VALUE_TYPE_STRING) return null
        val primitive = item.configValue as? JsonPrimitive ?: return null
        return primitive.contentOrNull
    }

    private fun parseBoolean(item: ConfigItemDto): Boolean? {
        if (item.valueType != VALUE_TYPE_BOOLEAN) return null
        val primitive = item.configValue as? JsonPrimitive ?: return null
        // Accepts a real JSON boolean or the exact strings "true" and "false". Text such as "TRUE"
        // or "1" gives null.
        return primitive.booleanOrNull ?: primitive.contentOrNull?.toBooleanStrictOrNull()
    }

    /**
     * A login way whose flag is missing or unreadable defaults to enabled, so {"apple":false}
     * keeps wechat on.
     */
    private fun parseLoginWays(item: ConfigItemDto): LoginWayConfig? {
        if (item.valueType != VALUE_TYPE_JSON) return null
        val value = normalizedJsonElement(item.configValue) as? JsonObject ?: return null
        return LoginWayConfig(
            wechat = value.booleanValue("wechat") ?: true,
            apple = value.booleanValue("apple") ?: true
        )
    }

    // JSON sent as a string value is parsed; unparsable strings yield null.
    private fun normalizedJsonElement(element: JsonElement?): JsonElement? {
        // Objects, arrays, numbers, booleans and JsonNull pass through unchanged. A null input
        // comes back as null.
        val primitive = element as? JsonPrimitive ?: return element
        if (!primitive.isString) {
            return element
        }

        val raw = primitive.contentOrNull ?: return null
        return runCatching { JSON.parseToJsonElement(raw) }.getOrNull()
    }

    private fun JsonObject.stringValue(key: String): String? {
        return (this[key] as? JsonPrimitive)?.contentOrNull
    }

    private fun JsonObject.booleanValue(key: String): Boolean? {
        val primitive = this[key] as? JsonPrimitive ?: return null
        return primitive.booleanOrNull ?: primitive.contentOrNull?.toBooleanStrictOrNull()
    }

    /**
     * Holds the three parsed share URLs until they are copied into the snapshot.
     */
    private data class ShareUrlConfig(
        val content: String = "",
        val invitation: String = "",
        val battle: String = ""
    )

    private companion object {
        const val SUCCESS_CODE = 200
        const val ONBOARDING_PAGE_COUNT = 3
        /**
         * These codes are compared against ConfigItemDto.valueType to choose how each value is
         * read.
         */
        const val VALUE_TYPE_JSON = 0
        const val VALUE_TYPE_STRING = 1
        const val VALUE_TYPE_BOOLEAN = 2
        const val KEY_SHARE_URL = "shareUrl"
        const val KEY_CDN_DOMAIN = "cdnDomain"
        const val KEY_BUSINESS_EMAIL = "businessEmail"
        const val KEY_BANNER_SWITCH = "bannerSwitch"
        const val KEY_COPYRIGHT_EMAIL = "copyrightEmail"
        const val KEY_VERSION_CONTROL = "versionControl"
        const val KEY_LOGIN_WAY = "loginWay"
        const val KEY_SPLASH_PAGE = "splashPage"
        const val STORAGE_KEY_CDN_DOMAIN = "key_cdn_domain"

        /**
         * Used only for values that arrive as JSON text inside a string. Unknown keys are ignored
         * and lenient parsing is enabled.
         */
        val JSON = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
    }
}
