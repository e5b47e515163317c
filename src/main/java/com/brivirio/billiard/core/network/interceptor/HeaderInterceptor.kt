/*
 * Adds the common headers to each outgoing request. Outside the login and SMS paths, it also
 * attaches the current bearer token and retries once after a token refresh when the response
 * signals 401. intercept builds the request and proceeds, and shouldRefresh judges the HTTP code,
 * a peeked body code and the retry marker header. retryWithFreshToken picks or refreshes a token
 * and resends with the marker set; it calls authExpiredNotifier when no new token is obtained or
 * the retry is still unauthorized. Per-request logs are written only for auth-free paths.
 */
package com.brivirio.billiard.core.network.interceptor

import com.brivirio.billiard.core.common.AppLogger
import java.io.IOException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Header 注入 + 401 单次自动重试 Interceptor
 */
class HeaderInterceptor(private val config: HeaderConfig) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val url = originalRequest.url
        // Matching is by suffix, so a path such as /api/user/login also counts as auth-free and
        // gets neither a token nor the 401 retry.
        val authFreeRequest = isAuthFreePath(url.encodedPath)

        val requestWithHeaders = originalRequest.newBuilder().apply {
            addHeader("X-App-Version", config.appVersion)
            addHeader("X-Device-Id", config.deviceIdProvider().ifBlank { config.deviceId })
            addHeader("X-Gray-Version", config.grayVersion)
            addHeader("X-OS-Version", config.osVersion)
            addHeader("X-Request-Id", config.requestIdProvider())

            // API-Version 仅对指定 API 注入
            if (isApiVersionPath(url.encodedPath)) {
                addHeader("X-API-Version", API_VERSION)
            }

            // Any Authorization set by the caller is dropped first, so the request carries at most
            // the one token chosen here, and none on auth-free paths.
            removeHeader("Authorization")
            val token = config.tokenProvider()?.takeIf { !authFreeRequest && it.isNotBlank() }
            token?.let { addHeader("Authorization", "Bearer $it") }
        }.build()

        if (authFreeRequest) {
            AppLogger.i(
                TAG,
                "request method=${requestWithHeaders.method}, scheme=${url.scheme}, host=${url.host}, path=${url.encodedPath}"
            )
        }

        @Suppress("TooGenericExceptionCaught")
        val response = try {
            // The refresh check runs inside also, and its non-local return hands back the retry
            // result instead of the first response.
            chain.proceed(requestWithHeaders).also { response ->
                if (authFreeRequest) {
                    AppLogger.i(
                        TAG,
                        "response path=${url.encodedPath}, httpCode=${response.code}"
                    )
                }
                if (shouldRefresh(requestWithHeaders, response, authFreeRequest)) {
                    return retryWithFreshToken(chain, requestWithHeaders, response)
                }
            }
        } catch (e: Exception) {
            if (authFreeRequest) {
                AppLogger.e(
                    TAG,
                    "request failed path=${url.encodedPath}, error=${e.javaClass.simpleName}: ${e.message.orEmpty()}",
                    e
                )
            }
            // Exceptions thrown while refreshing or retrying also land here and are rethrown
            // unchanged after optional logging.
            throw e
        }

        return response
    }

    /** HTTP 401 或响应体 code=401 均视为 token 过期（每个请求仅重试一次） */
    private fun shouldRefresh(request: Request, response: Response, isAuthFreeRequest: Boolean): Boolean =
        !isAuthFreeRequest &&
            request.header(RETRY_HEADER).isNullOrBlank() &&
            (response.code == HTTP_UNAUTHORIZED || hasUnauthorizedBodyCode(response))

    /** 当前 token 与本次请求所带 token 相同或为空时，以本次请求的 header token 为起点刷新 */
    private fun retryWithFreshToken(chain: Interceptor.Chain, request: Request, response: Response): Response {
        // Example: the request was sent with token A. If the provider now returns B, B is reused
        // without refreshing. If it returns A or nothing, tokenRefreshProvider is called with A.
        val requestToken = request.header("Authorization")?.removePrefix("Bearer ")?.takeIf(String::isNotBlank)
        val freshToken = config.tokenProvider()?.takeIf(String::isNotBlank)
        val refreshBase = freshToken ?: requestToken
        // A provider token that differs from the sent one is reused as is; otherwise refresh
        // starting from the newest known token.
        // A refresh that cannot reach the server throws; the first response is closed and the
        // request fails as a network error, keeping the session.
        val nextToken = freshToken?.takeIf { it != requestToken } ?: try {
            config.tokenRefreshProvider(refreshBase)
        } catch (e: IOException) {
            response.close()
            throw e
        }
        // A blank refreshed token, or one equal to the sent token, means the session cannot be
        // renewed, so the first 401 response is returned as is.
        if (nextToken.isNullOrBlank() || nextToken == requestToken) {
            config.authExpiredNotifier()
            return response
        }
        AppLogger.i(TAG, "retry request after token refresh path=${request.url.encodedPath}")
        response.close()
        // The retry carries the marker header, which makes shouldRefresh return false for any
        // request already holding it. It also gets a new request id, and the new token replaces
        // the old one.
        return chain.proceed(
            request.newBuilder()
                .header(RETRY_HEADER, "true")
                .header("X-Request-Id", config.requestIdProvider())
                .removeHeader("Authorization")
                .addHeader("Authorization", "Bearer $nextToken")
                .build()
        ).also { retryResponse ->
            if (retryResponse.code == HTTP_UNAUTHORIZED || hasUnauthorizedBodyCode(retryResponse)) {
                // A retry that is still unauthorized triggers the expiry notice but is still
                // returned to the caller.
                config.authExpiredNotifier()
            }
        }
    }

    /**
     * HTTP 状态码之外，body={"code":401} 也视为未授权。
     * 仅通过 Response.peekBody() 窥探有限字节，保留原 body 供后续解析。
     */
    @Suppress("TooGenericExceptionCaught")
    private fun hasUnauthorizedBodyCode(response: Response): Boolean = try {
        // Only the first 1024 bytes are copied, so a longer JSON body is cut off, fails to parse
        // and yields false.
        val bodyText = response.peekBody(PEEK_BODY_BYTES).string()
        val root = Json.parseToJsonElement(bodyText) as? JsonObject ?: return false
        // A missing or non-integer code gives null, and thus false. A code holding an object or
        // array throws and is caught as false.
        val code = root["code"]?.jsonPrimitive?.intOrNull
        code == HTTP_UNAUTHORIZED
    } catch (e: Exception) {
        false
    }

    private fun isAuthFreePath(path: String): Boolean = path.endsWith("/sms/getCode") ||
        path.endsWith("/login") ||
        path.endsWith("/login/refreshToken")

    /**
     * X-API-Version is added only for these paged list paths.
     */
    private fun isApiVersionPath(path: String): Boolean =
        path.endsWith("/event/history/page") ||
            path.endsWith("/battle/schedule/page") ||
            path.endsWith("/content/comment/page")

    private companion object {
        const val RETRY_HEADER = "X-Billiard-Token-Retried"
        const val TAG = "AuthNetwork"
        const val HTTP_UNAUTHORIZED = 401
        const val API_VERSION = "2.0.0"
        const val PEEK_BODY_BYTES = 1024L
    }
}
