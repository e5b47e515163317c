/*
 * Tests smart links, push clicks, the in-app push dialog, session expiry and the page manager,
 * using Robolectric against a StubServer and the real MainActivity. The companion starts the
 * server once and sets the system properties the app reads. freshInstall resets storage and the
 * repository registry before the class runs and after every test, once @After has finished every
 * activity. Helpers walk through the first-start dialogs, deliver links to the top activity, and
 * drain the recorded started intents so each assertion sees only what started since the last
 * drain. AppLinkRulesTest checks the parser and the push resolver directly, without launching
 * anything.
 */
package com.brivirio.billiard

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.brivirio.billiard.core.analytics.SmartLinkPayload
import com.brivirio.billiard.core.data.MemoryStorage
import com.brivirio.billiard.core.data.awaitUntil
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.data.signIn
import com.brivirio.billiard.core.data.storage.AppStorageService
import com.brivirio.billiard.core.data.value
import com.brivirio.billiard.core.im.push.PushPayloadInvalidReason
import com.brivirio.billiard.core.navigation.InAppMainPage
import com.brivirio.billiard.core.navigation.InAppPage
import com.brivirio.billiard.core.navigation.PageOpenRequest
import com.brivirio.billiard.feature.auth.ui.activity.AuthActivity
import com.brivirio.billiard.feature.match.navigation.MatchDetailAdmissionLaunchGuard
import com.brivirio.billiard.launcher.Phone
import com.brivirio.billiard.navigation.SmartLinkParseFailure
import com.brivirio.billiard.navigation.SmartLinkParseResult
import com.brivirio.billiard.navigation.SmartLinkRoute
import com.brivirio.billiard.navigation.SmartLinkRouteParser
import com.brivirio.billiard.push.PushClickResolution
import com.brivirio.billiard.push.PushClickRouteResolver
import com.tencent.qcloud.tim.push.TIMPushManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Links, push clicks, the in-app push dialog, session expiry, the push id bound at login and the page manager, through the real app. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLinksTest {
    /**
     * Empty rule because the activities are launched through ActivityScenario, not by the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val phone = Phone(compose)
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            // The properties are set before any activity starts, so the app reads the stub
            // server's base URL and the push settings from them.
            server = StubServer(0).start()
            System.setProperty("billiard.baseUrl", server.baseUrl)
            System.setProperty("billiard.imAppId", "1400000000")
            System.setProperty("billiard.timPushEnabled", "true")
            System.setProperty("billiard.timPushClientKey", "local")
            System.setProperty("billiard.wechatAppId", "local")
            // Also runs once up front, so the first test starts from the same empty state as later
            // ones.
            freshInstall()
        }

        /** Storage and the registry are statics that outlive each test's Application: a fresh install starts with neither. */
        fun freshInstall() = runCatching {
            // runCatching swallows a failure from either step; if install throws, clearAll is
            // skipped for that call.
            RepositoryProvider.install(RepositoryProvider.matchRepository, RepositoryProvider.dataRepository, RepositoryProvider.mineRepository)
            AppStorageService.clearAll()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            listOf("billiard.imAppId", "billiard.timPushEnabled", "billiard.timPushClientKey").forEach(System::clearProperty)
        }
    }

    @After
    fun close() {
        // Activities in every lifecycle stage are finished on the main thread, so the next test
        // starts with none. settle then lets the finishing complete before storage is wiped.
        InstrumentationRegistry.getInstrumentation().runOnMainSync {
            Stage.entries.forEach { ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(it).forEach(Activity::finish) }
        }
        settle()
        freshInstall()
    }

    private fun launch(uri: String? = null) {
        // With no uri this is a plain launch; with a uri it is a VIEW intent, as a tapped link
        // would send. The class name is set explicitly so MainActivity receives it either way.
        val intent = if (uri == null) Intent(Intent.ACTION_MAIN) else Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        ActivityScenario.launch<Activity>(intent.setClassName(app, MainActivity::class.java.name))
        settle(3000)
    }

    private fun settle(ms: Long = 500) = phone.settle(ms)

    private fun shows(text: String) = phone.shows(text)

    /**
     * Every tap is followed by a settle, so the next check sees the result.
     */
    private fun tap(text: String) { phone.find(text).performClick(); settle() }

    /** Privacy consent, the storage notice, onboarding and the weak-update dialog, as at a first start. */
    private fun toHome(consent: String = "同意") {
        tap(consent)
        // Each optional first-start dialog is tapped only if it is showing, in this order.
        listOf("确定", "跳过", "以后再说").forEach { if (shows(it)) tap(it) }
        settle(1000)
    }

    private fun link(uri: String) {
        // Delivers the link through onNewIntent of the top activity, as when the app is already
        // running.
        phone.onTop { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(uri))) }
        settle()
    }


    /** The activities the app asked to start since the last call (Robolectric records them and starts nothing). */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * Short class name of each started intent, or its action when it has no component.
     */
    private fun names() = started().map { it.component?.className?.substringAfterLast('.') ?: it.action }

    /**
     * Requests an SMS code, reads the test code from the result, and logs in with it; !! fails the
     * test if no auth repository is installed.
     */
    private fun login(mobile: String) = RepositoryProvider.authRepository!!.let { auth ->
        runBlocking { auth.login(mobile, auth.getSmsCode(mobile).value().testCode).value() }
    }

    /**
     * The initial tab a started MainActivity intent asks for.
     */
    private fun tab(intent: Intent) = intent.getStringExtra("com.brivirio.billiard.extra.INITIAL_TAB")

    @Test
    fun smartLinksOpenEveryRouteAndALinkFromBeforeConsentOpensOnceGiven() {
        // A link arriving before consent must start nothing until toHome gives consent, and then
        // it must open once.
        launch("billiard://ulink/open/search")
        assertEquals(emptyList<String>(), names())
        toHome()
        assertEquals(listOf("SearchActivity"), names())
        login("13800000066")
        mapOf(
            "home?tab=data" to "MainActivity",
            "match_detail?match_id=E1" to "MatchDetailAdmissionActivity",
            "tournament_data?tournament_id=T1&series_id=S1&is_finished=true" to "TournamentDataActivity",
            "player_profile?player_id=P1" to "PlayerProfileAdmissionActivity",
            "news_detail?biztype=0&bizid=N1" to "NewsDetailActivity",
            "news_detail?biztype=1&bizid=V1" to "VideoPlayerActivity",
            "news_detail?biztype=2&bizid=E2" to "MatchDetailAdmissionActivity",
            "login" to "AuthActivity",
            "search" to "SearchActivity",
            "agreement_policy" to "MineSubActivity",
            "ranking_official" to "ChineseEightBallRankingActivity",
        ).forEach { (route, page) ->
            link("billiard://ulink/open/$route")
            // Each route must start exactly one activity, whose short class name is checked
            // against the expected page.
            val intent = started().single()
            assertEquals(route, page, intent.component?.className?.substringAfterLast('.'))
            val extras = intent.extras!!.keySet().map { intent.extras!!.get(it).toString() }
            // Every query value longer than one character must appear among the extras as a
            // string. For example, "E1" and "true" are checked, while "0" in biztype=0 is skipped.
            Regex("=([^&]+)").findAll(route).map { it.groupValues[1] }.filter { it.length > 1 }.forEach { assertTrue(route, it in extras) }
            MatchDetailAdmissionLaunchGuard.release() // the admission page, never started here, would release it
        }
        // A wrong host starts nothing and only shows a toast.
        link("billiard://other/open/search")
        assertEquals(emptyList<String>(), names())
        assertEquals("链接打开失败", ShadowToast.getTextOfLatestToast())
    }

    /**
     * A news push whose bizId is N1; the tests expect it to open news detail with that id.
     */
    private val newsPush = """{"messageType":1,"bizType":1,"bizId":"N1","content":"新资讯","title":"头条","extra":{"landingPageType":2}}"""

    @Test
    fun pushClickFromBeforeTheHomeIsReadyOpensItsPageOnceItIs() {
        launch()
        tap("同意")
        TIMPushManager.clickNotification(newsPush)
        settle()
        // The inner assert checks the class, and the outer one checks the tab it returns.
        assertEquals("news", started().single().let { assertEquals(MainActivity::class.java.name, it.component?.className); tab(it) })
        listOf("确定", "跳过", "以后再说").forEach { if (shows(it)) tap(it) }
        settle(1000)
        assertEquals("N1", started().single().getStringExtra("extra_news_id"))
        // A malformed payload starts nothing and shows a toast.
        TIMPushManager.clickNotification("{")
        settle()
        assertEquals(emptyList<String>(), names())
        assertEquals("消息已失效", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun inAppPushDialogOpensItsPageOnView() {
        // The message's title and content appear in a dialog, and tapping view opens the page and
        // closes the dialog.
        launch(); toHome()
        TIMPushManager.receiveMessage("m1", "头条", "新资讯", newsPush)
        settle()
        assertTrue(shows("头条") && shows("新资讯"))
        tap("查看")
        assertEquals("N1", started().single().getStringExtra("extra_news_id"))
        assertFalse(shows("新资讯"))
    }

    @Test
    fun sessionEndedElsewhereIsAcknowledgedThenLoginReturnsToTheTabAndBindsThePushId() {
        launch(); toHome()
        val mobile = "13800000077"
        login(mobile)
        tap("我的")
        val storage = RepositoryProvider.storageService!!
        val token = storage.getString("key_user_token", "")
        // Expired access tokens alone must lead to a quiet refresh: the stored token changes and
        // the user stays signed in.
        server.store.expireAccessTokens() // an expired access token is refreshed quietly
        runBlocking { RepositoryProvider.mineRepository.refreshPushSettings() }
        assertTrue(token != storage.getString("key_user_token", "") && RepositoryProvider.authRepository!!.isAuthenticated())
        endSessionElsewhere(mobile)
        // After the session ends elsewhere, a dialog appears and nothing starts until it is
        // acknowledged.
        assertTrue(shows("登录已失效") && names().isEmpty())
        tap("我知道了")
        val login = started().single()
        assertEquals(AuthActivity::class.java.name, login.component?.className)
        // Robolectric only records the login intent, so the test launches it itself.
        ActivityScenario.launch<Activity>(login)
        settle(1000)
        compose.onNode(hasSetTextAction() and hasText("请输入手机号")).performTextReplacement(mobile)
        tap("获取验证码"); tap("同意并继续")
        // A second code request is made only if the code prompt is still showing.
        if (shows("请输入验证码")) tap("获取验证码")
        tap("登录")
        // After login the app returns to MainActivity on the tab that was open before, and the
        // push id is bound to the user on the server.
        assertEquals("mine", tab(started().single()))
        awaitUntil { server.store.users.values.single { it.mobile == mobile }.regId.startsWith("stub-push-") }
    }

    /** Another phone removes this one's session: the next call finds it ended. */
    private fun endSessionElsewhere(mobile: String) {
        // A second client with its own MemoryStorage signs in and removes the first session that
        // is not its own. The app's next call then finds its session ended.
        val other = runBlocking { signIn(server, MemoryStorage(), mobile) }
        runBlocking { other.removeLoginDevice(other.listLoginDevices().value().first { !it.currentDevice }.sessionId) }
        runBlocking { RepositoryProvider.mineRepository.refreshPushSettings() }
        settle()
    }

    @Test
    fun pageManagerOpensAnInAppPageTheWebViewAndTheBrowser() {
        launch(); toHome()
        val main = phone.topActivity() as MainActivity
        // Run on the main thread, as the page manager starts activities.
        fun open(request: PageOpenRequest) = InstrumentationRegistry.getInstrumentation().runOnMainSync { main.pageManager.open(main, request) }
        // Each request must start one page: an id goes out as extra_news_id, a web URL goes to the
        // web view's URL extra, and the last request must produce a bare VIEW intent for the
        // browser.
        open(PageOpenRequest(4, "N1"))
        assertEquals("N1", started().single().getStringExtra("extra_news_id"))
        open(PageOpenRequest(2, "https://example.com/a", "A"))
        assertEquals("https://example.com/a", started().single().getStringExtra("core_ui.web_view.url"))
        open(PageOpenRequest(3, "https://example.com/b"))
        assertEquals(Intent.ACTION_VIEW to "https://example.com/b", started().single().let { it.action to it.dataString })
    }

    @Test
    fun aLinkFromBeforeConsentOpensOnBrowseOnlyToo() {
        // Choosing browse-only at the consent step still opens the pending link.
        launch("billiard://ulink/open/news_detail?biztype=0&bizid=N2")
        toHome("仅浏览")
        assertEquals("N2", started().single().getStringExtra("extra_news_id"))
    }

    @Test
    fun aSessionEndedBeforeOnboardingIsDoneAsksNothing() {
        // Onboarding is left unfinished when the session ends, so no dialog appears, the user ends
        // up signed out, and clearing the rest starts nothing.
        launch(); tap("同意")
        login("13800000088")
        endSessionElsewhere("13800000088")
        assertFalse(shows("登录已失效") || RepositoryProvider.authRepository!!.isAuthenticated())
        listOf("确定", "跳过").forEach { if (shows(it)) tap(it) }
        settle(1000)
        assertEquals(emptyList<String>(), names())
    }
}

/** The rules the links and push clicks rest on. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class AppLinkRulesTest {
    /**
     * Built with the scheme and host that links must use.
     */
    private val parser = SmartLinkRouteParser("billiard", "ulink")

    /**
     * Returns the page on success or the failure reason otherwise, so one assertEquals can check
     * either outcome.
     */
    private fun parse(link: String) = parser.parse(Uri.parse(link)).let { (it as? SmartLinkParseResult.Success)?.route?.page ?: (it as SmartLinkParseResult.Failure).reason }

    @Test
    fun linksOutsideTheSchemeHostAndRoutesOrWithBadParametersAreRejected() {
        assertEquals(SmartLinkParseFailure.INVALID_SCHEME, parse("https://ulink/open/search"))
        assertEquals(SmartLinkParseFailure.INVALID_HOST, parse("billiard://other/open/search"))
        assertEquals(SmartLinkParseFailure.INVALID_PATH, parse("billiard://ulink/search"))
        assertEquals(SmartLinkParseFailure.UNKNOWN_ROUTE, parse("billiard://ulink/open/nowhere"))
        assertEquals(SmartLinkParseFailure.MISSING_PARAMETER, parse("billiard://ulink/open/match_detail"))
        assertEquals(SmartLinkParseFailure.INVALID_PARAMETER, parse("billiard://ulink/open/player_profile?player_id=" + "x".repeat(129)))
        assertEquals(SmartLinkParseFailure.INVALID_PARAMETER, parse("billiard://ulink/open/home?tab=video"))
        assertEquals(SmartLinkParseFailure.INVALID_PARAMETER, parse("billiard://ulink/open/news_detail?biztype=3&bizid=N1"))
        assertEquals(SmartLinkParseFailure.MISSING_PARAMETER, parse("billiard://ulink/open/news_detail?biztype=0"))
        assertEquals(SmartLinkParseFailure.INVALID_PARAMETER, parse("billiard://ulink/open/tournament_data?tournament_id=T1&is_finished=yes"))
        assertEquals(InAppPage.Main(InAppMainPage.MINE), parse("BILLIARD://ULINK/Open/Home?TAB=Mine"))
        assertEquals(InAppPage.TournamentData("T1", "", false), parse("billiard://ulink/open/tournament_data?tournament_id=T1"))
        assertEquals(SmartLinkParseResult.Success(SmartLinkRoute("search", InAppPage.Search)), parser.parse(SmartLinkPayload("/search")))
    }

    @Test
    fun pushClicksWithoutALandingOpenTheHomeAndBrokenOnesAreInvalid() {
        fun ext(landing: Int?, bizId: String? = "B1") = """{"messageType":1,"bizType":1,"content":"c"""" +
            (bizId?.let { ""","bizId":"$it"""" } ?: "") + (landing?.let { ""","extra":{"landingPageType":$it}""" } ?: "") + "}"
        assertEquals(PushClickResolution.OpenHost(), PushClickRouteResolver.resolve(" "))
        assertEquals(PushClickResolution.OpenHost(1), PushClickRouteResolver.resolve(ext(null)))
        assertEquals(InAppPage.MatchDetail("B1"), (PushClickRouteResolver.resolve(ext(1)) as PushClickResolution.Destination).page)
        assertEquals(InAppPage.NewsDetail("B1"), (PushClickRouteResolver.resolve(ext(3)) as PushClickResolution.Destination).page)
        assertEquals(InAppPage.VideoPlayer("B1"), (PushClickRouteResolver.resolve(ext(4)) as PushClickResolution.Destination).page)
        assertEquals(PushClickResolution.Invalid(), PushClickRouteResolver.resolve(ext(9)))
        assertEquals(PushClickResolution.Invalid(PushPayloadInvalidReason.MISSING_LANDING_BIZ_ID), PushClickRouteResolver.resolve(ext(1, null)))
    }
}
