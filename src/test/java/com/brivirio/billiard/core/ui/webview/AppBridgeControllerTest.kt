/*
 * Feeds AppBridgeController one envelope per method and reads the JSON reply posted through a
 * recording JavaScriptReplyProxy. A fake WebAppBridgeHost supplies the launch context and records
 * open and share requests. Two lambdas count page closes and record the navigation bar's
 * visibility. Each reply echoes the envelope id and holds a result object with a code and data.
 */
package com.brivirio.billiard.core.ui.webview

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.webkit.JavaScriptReplyProxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class AppBridgeControllerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val replies = mutableListOf<JSONObject>()
    /**
     * Text replies are parsed and kept in order; byte replies are dropped.
     */
    private val proxy = object : JavaScriptReplyProxy() {
        override fun postMessage(message: String) { replies += JSONObject(message) }
        override fun postMessage(message: ByteArray) = Unit
    }
    private var closed = 0
    private var navBarVisible: Boolean? = null
    private var shared: ShareAppCxtRequest? = null
    private var opened: OpenAppCxtRequest? = null

    private val host = object : WebAppBridgeHost {
        override fun getLaunchCxt() = AppBridgeResult.success(mapOf("token" to "t-1"))
        override fun openAppCxt(context: Context, request: OpenAppCxtRequest): OpenAppCxtOutcome {
            opened = request
            // The host accepts and passes back the request's own closeCurrent flag.
            return OpenAppCxtOutcome.Accepted(closeCurrent = request.closeCurrent)
        }
        override suspend fun shareAppCxt(context: Context, request: ShareAppCxtRequest): AppBridgeResult {
            shared = request
            return AppBridgeResult.success(mapOf("status" to "copied"))
        }
    }
    /**
     * Unconfined runs suspend handlers such as shareAppCxt in the calling thread; the last two
     * arguments are the close and nav-bar callbacks.
     */
    private val controller = AppBridgeController(host, CoroutineScope(Dispatchers.Unconfined), { closed++ }, { navBarVisible = it })

    /** Sends one envelope and returns the reply's result object. */
    private fun call(method: String, data: String = "{}"): JSONObject {
        controller.dispatch(context, AppBridgeEnvelope("7", method, data), proxy)
        // Runs anything posted to the main looper, so replies sent from there are in the list
        // before the last one is read.
        shadowOf(Looper.getMainLooper()).idle()
        return replies.last().also { assertEquals("7", it.getString("id")) }.getJSONObject("result")
    }

    @Test
    fun getLaunchCxtAnswersTheHostsContext() {
        val result = call(AppBridgeMethod.GET_LAUNCH_CXT)
        assertEquals(200, result.getInt("code"))
        assertEquals("t-1", result.getJSONObject("data").getString("token"))
    }

    @Test
    fun shareAppCxtHandsAnHttpsShareToTheHostAndRefusesPlainHttp() {
        // The https link reaches the host and is answered with 200; the http link is answered with
        // 400.
        assertEquals(200, call(AppBridgeMethod.SHARE_APP_CXT, """{"channel":"copyLink","url":"https://h5.test/a"}""").getInt("code"))
        assertEquals("https://h5.test/a", shared?.url)
        assertEquals(400, call(AppBridgeMethod.SHARE_APP_CXT, """{"channel":"copyLink","url":"http://h5.test/a"}""").getInt("code"))
    }

    @Test
    fun openAppCxtOpensThePageAndClosesTheCurrentOneWhenAsked() {
        // The page params reach the host as a string map, and closeCurrent true leads to exactly
        // one close.
        val data = """{"openPage":{"page":"battleDetail","params":{"battleCanonicalId":"b9"}},"closeCurrent":true}"""
        assertEquals(200, call(AppBridgeMethod.OPEN_APP_CXT, data).getInt("code"))
        assertEquals(mapOf("battleCanonicalId" to "b9"), opened?.params)
        assertEquals(1, closed)
    }

    @Test
    fun setNavBarCxtShowsOrHidesTheBar() {
        // The show flag arrives as the string "0" and is read as false, both in the reply data and
        // in the callback.
        assertEquals(false, call(AppBridgeMethod.SET_NAV_BAR_CXT, """{"show":"0"}""").getJSONObject("data").getBoolean("visible"))
        assertEquals(false, navBarVisible)
    }

    @Test
    fun closeAppCxtClosesThePage() {
        assertEquals("closing", call(AppBridgeMethod.CLOSE_APP_CXT).getJSONObject("data").getString("status"))
        assertEquals(1, closed)
    }

    @Test
    fun anUnknownMethodAnswers404() {
        // An unknown method still gets an ordinary reply with the same id, carrying code 404.
        assertEquals(404, call("nope").getInt("code"))
    }
}
