/*
 * Builds real API services through RetrofitFactory against a LocalHttpServer and inspects the
 * requests it records, in arrival order. Each test hands the factory its own HeaderConfig, whose
 * lambdas supply the token, count refreshes and count session-expiry notices. The server handler
 * picks its answer from the request path or the authorization header it receives. This lets one
 * test show which headers were sent, how many attempts were made, and what the caller finally got
 * back.
 */
package com.brivirio.billiard.core.network

import com.brivirio.billiard.core.network.api.AuthApiService
import com.brivirio.billiard.core.network.api.ConfigApiService
import com.brivirio.billiard.core.network.dto.SmsCodeBo
import com.brivirio.billiard.core.network.factory.RetrofitFactory
import com.brivirio.billiard.core.network.interceptor.HeaderConfig
import com.brivirio.billiard.testing.LocalHttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The header interceptor and the token refresh, through the app's Retrofit stack against a local server. */
class HeaderInterceptorTest {
    /**
     * Canned status and body pairs: the JSON envelope carries its own code besides the HTTP
     * status.
     */
    private val ok = 200 to """{"code":200,"msg":"ok","data":[]}"""
    private val unauthorized = 401 to """{"code":401,"msg":"expired","data":null}"""

    /**
     * By default refresh yields no token and the expiry notice does nothing, unless a test passes
     * its own lambdas.
     */
    private fun config(token: () -> String?, refresh: (String?) -> String? = { null }, expired: () -> Unit = {}) =
        HeaderConfig(tokenProvider = token, tokenRefreshProvider = refresh, authExpiredNotifier = expired,
            deviceId = "device-1", appVersion = "2.3.0")

    @Test
    fun tokenGoesOnApiPathsButNotOnAuthFreePaths() = runBlocking {
        // The getCode path is answered with an object as data, every other path with an empty
        // list.
        LocalHttpServer { if (it.path.endsWith("getCode")) 200 to """{"code":200,"msg":"","data":{}}""" else ok }.use { server ->
            val cfg = config({ "t1" })
            RetrofitFactory.create(ConfigApiService::class.java, server.baseUrl, false, cfg).listConfigs()
            RetrofitFactory.create(AuthApiService::class.java, server.baseUrl, false, cfg).getSmsCode(SmsCodeBo())
            // The config call is made first, so it is the first recorded request and the SMS call
            // the second.
            val (api, sms) = server.requests
            assertEquals("Bearer t1", api.headers["authorization"])
            assertEquals("device-1", api.headers["x-device-id"])
            assertEquals("2.3.0", api.headers["x-app-version"])
            assertNull(sms.headers["authorization"])
        }
    }

    @Test
    fun unauthorizedRefreshesOnceAndRetriesWithTheNewToken() = runBlocking {
        var refreshes = 0
        // Only the refreshed token is accepted, so the first attempt with the stale token gets
        // HTTP 401 and the retry succeeds.
        LocalHttpServer { if (it.headers["authorization"] == "Bearer fresh") ok else unauthorized }.use { server ->
            val cfg = config({ "stale" }, refresh = { refreshes++; "fresh" })
            val resp = RetrofitFactory.create(ConfigApiService::class.java, server.baseUrl, false, cfg).listConfigs()
            assertEquals(200, resp.code)
            assertEquals(1, refreshes)
            // Exactly one refresh, and the second request carries the new token.
            assertEquals(listOf("Bearer stale", "Bearer fresh"), server.requests.map { it.headers["authorization"] })
            // The retried request carries a marker header set to true.
            assertEquals("true", server.requests[1].headers["x-billiard-token-retried"])
        }
    }

    @Test
    fun bodyCode401OnTheRetryEndsTheSessionWithoutASecondRetry() = runBlocking {
        var expired = 0
        // Every answer is HTTP 200 with body code 401, so the body code alone must trigger the
        // refresh; the retry fails the same way, and the test expects two requests and one expiry
        // notice.
        LocalHttpServer { 200 to """{"code":401,"msg":"expired"}""" }.use { server ->
            val cfg = config({ "stale" }, refresh = { "fresh" }, expired = { expired++ })
            val resp = RetrofitFactory.create(ConfigApiService::class.java, server.baseUrl, false, cfg).listConfigs()
            assertEquals(401, resp.code)
            assertEquals(2, server.requests.size)
            assertEquals(1, expired)
        }
    }

    @Test
    fun noNewTokenEndsTheSessionAndReturnsTheFirstAnswer() = runBlocking {
        var expired = 0
        LocalHttpServer { 200 to """{"code":401,"msg":"expired"}""" }.use { server ->
            val cfg = config({ "stale" }, refresh = { null }, expired = { expired++ })
            val resp = RetrofitFactory.create(ConfigApiService::class.java, server.baseUrl, false, cfg).listConfigs()
            assertEquals("expired", resp.displayMessage)
            assertEquals(1, server.requests.size)
            assertEquals(1, expired)
        }
    }

    @Test
    fun envelopeDecodesDataOnSuccessAndKeepsTheMessageOnError() = runBlocking {
        LocalHttpServer {
            // Requests without an authorization header get an error envelope with null data and an
            // extra unknown field; signed-in requests get a single config entry.
            if (it.headers["authorization"] == null) 200 to """{"code":500,"msg":"维护中","data":null,"extra":1}"""
            else 200 to """{"code":200,"msg":"ok","data":[{"configKey":"k","configValue":"v","valueType":null}]}"""
        }.use { server ->
            val signedIn = RetrofitFactory.create(ConfigApiService::class.java, server.baseUrl, false, config({ "t" })).listConfigs()
            assertEquals(200, signedIn.code)
            assertEquals("k", signedIn.data!!.single().configKey)
            // The test expects a null valueType in the JSON to come back as -1.
            assertEquals(-1, signedIn.data!!.single().valueType)
            val guest = RetrofitFactory.create(ConfigApiService::class.java, server.baseUrl, false, config({ null })).listConfigs()
            // The error envelope still decodes despite the extra field, and its msg reaches
            // displayMessage.
            assertEquals(500, guest.code)
            assertEquals("维护中", guest.displayMessage)
            assertNull(guest.data)
        }
    }
}
