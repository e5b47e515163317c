/*
 * Supplies web page URLs: fixed legal and help links, agreement and privacy links replaceable at
 * runtime, and news share links built on a configured service origin, so configureServiceBaseUrl
 * must run before newsDetailShareUrl.
 */
package com.brivirio.billiard.core.common

import java.net.URI
import java.net.URLEncoder
import java.util.Locale

object WebUrls {
    /**
     * Stays null until configureServiceBaseUrl succeeds.
     */
    @Volatile
    private var serviceOrigin: String? = null

    @Volatile
    var USER_AGREEMENT: String = "https://app-legal.example/privacy/user_agreement.html"
        private set

    @Volatile
    var PRIVACY_POLICY: String = "https://app-legal.example/privacy/privacy_policy.html"
        private set

    const val ACCOUNT_CANCELLATION: String =
        "https://app-legal.example/privacy/account_cancellation.html"

    const val HELP_CENTER = "https://example.com/help"

    /**
     * 配置服务地址，新闻分享链接使用其 origin。
     */
    fun configureServiceBaseUrl(baseUrl: String) {
        // Throws IllegalArgumentException for unparsable, non-HTTP(S) or hostless input, leaving
        // the previous origin in place.
        serviceOrigin = baseUrl.toHttpOrigin()
    }

    /**
     * 生成新闻详情 H5 页面的分享地址。
     */
    fun newsDetailShareUrl(newsId: String): String {
        // Throws IllegalStateException when no origin has been configured yet.
        val origin = checkNotNull(serviceOrigin) {
            "Service base URL must be configured before building web URLs"
        }
        val normalizedNewsId = newsId.trim().also {
            require(it.isNotEmpty()) { "newsId must not be blank" }
        }
        // URLEncoder form-encodes spaces as '+' and a literal '+' as %2B, so this replace only
        // rewrites spaces: "a b" becomes a%20b.
        val encodedNewsId = URLEncoder.encode(normalizedNewsId, Charsets.UTF_8.name())
            .replace("+", "%20")
        return "$origin$NEWS_DETAIL_PATH?$NEWS_ID_QUERY=$encodedNewsId"
    }

    fun configureAgreementPolicy(userAgreementUrl: String, privacyPolicyUrl: String) {
        USER_AGREEMENT = userAgreementUrl.trim().takeIf { it.startsWith("https://") }
            ?: USER_AGREEMENT
        PRIVACY_POLICY = privacyPolicyUrl.trim().takeIf { it.startsWith("https://") }
            ?: PRIVACY_POLICY
    }

    private fun String.toHttpOrigin(): String {
        val uri = runCatching { URI(trim()) }
            .getOrElse { throwable ->
                throw IllegalArgumentException("Invalid service base URL", throwable)
            }
        val scheme = uri.scheme?.lowercase(Locale.ROOT)
        require(scheme in SUPPORTED_WEB_SCHEMES) { "Service base URL must use HTTP or HTTPS" }
        val host = uri.host?.lowercase(Locale.ROOT)
        require(!host.isNullOrBlank()) { "Service base URL must include a host" }
        return URI(scheme, null, host, uri.port, null, null, null).toASCIIString()
    }

    private const val NEWS_DETAIL_PATH = "/h5/news/detail.html"

    private const val NEWS_ID_QUERY = "newsId"

    private val SUPPORTED_WEB_SCHEMES = setOf("http", "https")
}
