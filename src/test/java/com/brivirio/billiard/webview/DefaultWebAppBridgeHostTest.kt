/*
 * Checks that getLaunchCxt answers 401 when the installed header config gives a blank token. Once
 * a token is installed, it answers 200 and hands on that token and an Authorization header built
 * from it.
 */
package com.brivirio.billiard.webview

import com.brivirio.billiard.core.network.interceptor.HeaderConfig
import com.brivirio.billiard.navigation.DefaultPageManager
import com.brivirio.billiard.network.AppHeaderConfigHolder
import org.junit.Assert.assertEquals
import org.junit.Test

class DefaultWebAppBridgeHostTest {
    @Test
    fun launchContextAnswers401WithoutATokenAndHandsOnTokenAndHeadersWithOne() {
        val host = DefaultWebAppBridgeHost(DefaultPageManager())
        // A token of a single space counts as no token here.
        AppHeaderConfigHolder.install(HeaderConfig(tokenProvider = { " " }, appVersion = "2.3.0"))
        assertEquals(401, host.getLaunchCxt().code)
        // Installing a new config changes the next answer: "t-1" comes back as the token and as
        // "Bearer t-1".
        AppHeaderConfigHolder.install(HeaderConfig(tokenProvider = { "t-1" }, appVersion = "2.3.0"))
        val launch = host.getLaunchCxt()
        assertEquals(200, launch.code)
        assertEquals("t-1", launch.data["token"])
        assertEquals("Bearer t-1", (launch.data["headers"] as Map<*, *>)["Authorization"])
    }
}
